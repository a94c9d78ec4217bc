/*
 * Empty model with no fields of its own, inheriting only BaseModel's serializability.
 */
package com.synefen.smartmeasure.domain;

public class NullResponse extends BaseModel {
}
