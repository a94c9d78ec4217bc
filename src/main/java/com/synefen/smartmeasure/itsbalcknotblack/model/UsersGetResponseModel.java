package com.synefen.smartmeasure.itsbalcknotblack.model;

/**
 * Reply of userGet; nothing in it is read.
 */
public class UsersGetResponseModel   {
}
