/*
 * Plain holder of two public fields, with no checks on their content.
 */
package com.tapsdk.antiaddiction.entities;

/**
 * The real name and id card number a player gives.
 */
public class IdentificationInfo {
    public String name;
    public String idCard;
}
