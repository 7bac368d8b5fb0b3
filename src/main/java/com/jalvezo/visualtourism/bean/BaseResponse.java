/*
 * Empty Serializable base that the response wrappers extend, making each of them Serializable.
 */
package com.jalvezo.visualtourism.bean;

import java.io.Serializable;

public class BaseResponse implements Serializable {
}
