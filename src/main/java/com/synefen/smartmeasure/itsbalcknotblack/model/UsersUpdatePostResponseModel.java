package com.synefen.smartmeasure.itsbalcknotblack.model;

/**
 * Reply of userPatch and userSettingsPatch; nothing in it is read.
 */
public class UsersUpdatePostResponseModel   {
}
