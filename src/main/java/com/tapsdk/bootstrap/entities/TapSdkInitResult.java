/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.tapsdk.bootstrap.entities;

public class TapSdkInitResult {
}
