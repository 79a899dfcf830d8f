/*
 * Marker model with no members, implementing BaseModel only.
 */
package com.ixvavan.readbook.mode;

public class NewPswModel implements BaseModel {
}
