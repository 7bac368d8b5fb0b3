package com.jalvezo.visualtourism.bean;

import java.io.Serializable;

/**
 * 基类Bean
 */

public class BaseBean implements Serializable {
}
