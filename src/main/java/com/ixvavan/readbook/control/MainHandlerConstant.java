/*
 * Integer handler message codes; INIT_SUCCESS and UI_CHANGE_SYNTHES_TEXT_SELECTION both equal 2.
 */
package com.ixvavan.readbook.control;

public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    //初始化成功的消息
    int INIT_SUCCESS = 2;
}
