/*
 * Common Serializable root for the domain models that extend it.
 */
package com.synefen.smartmeasure.domain;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 5435853290957032851L;

}
