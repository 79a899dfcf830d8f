/*
 * Runtime-retained marker for methods that holds one required string, so reflection can read the
 * value while the app runs.
 */
package com.ixvavan.readbook.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给方法起一个名字，Utils.invokeMethod 按方法名找不到方法时按这个名字找。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CurrencyAnnotation {
    String value();
}
