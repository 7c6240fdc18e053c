package com.qq.fzlog.base.patern;

/**
 * 支持选项设置的组件实现此接口。
 * 
 */
public interface OptionHandler {

    /**
     * 在所有选项设置完成之后、组件使用之前调用，激活之前设置的选项。
     */
    public void activateOptions();

}
