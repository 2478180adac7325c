/*
 * Generic serializable envelope pairing a String code and msg with typed data.
 */
package com.sina.jr.newshare.lib.network.jr;

import java.io.Serializable;

public class DataWrapper<T> implements Serializable{

    public String code;
    public String msg;
    public T data;
}
