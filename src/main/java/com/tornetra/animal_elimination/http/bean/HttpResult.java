package com.tornetra.animal_elimination.http.bean;

/**
 *    desc   : 服务器应答: code 0 为成功, message 为提示, data 为内容
 */
public class HttpResult<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
