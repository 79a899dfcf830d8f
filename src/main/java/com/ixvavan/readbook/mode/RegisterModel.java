/*
 * Model type implementing BaseModel; its setCodeMsg method takes any object and keeps no state.
 */
package com.ixvavan.readbook.mode;

public class RegisterModel implements BaseModel {
    public void setCodeMsg(Object o){
    }
}
