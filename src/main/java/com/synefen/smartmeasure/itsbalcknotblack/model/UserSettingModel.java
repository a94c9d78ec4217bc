package com.synefen.smartmeasure.itsbalcknotblack.model;

/**
 * The user's settings in the login reply; nothing in it is read.
 */
public class UserSettingModel   {
}
