/*
 * Empty marker interface that the model classes implement to share one type.
 */
package com.ixvavan.readbook.mode;

public interface BaseModel {
}
