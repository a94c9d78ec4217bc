package com.synefen.smartmeasure.itsbalcknotblack.model;

/**
 * Inner credentials of FederatedCredentialsModel; nothing in it is read.
 */
public class FederatedCredentialsModelCredentials   {
}
