package com.jalvezo.visualtourism.bean;

import java.util.List;

/**
 * Error body of a failed request: {"errors":[{"message":...}]}.
 */
public class ErrorResponse extends BaseResponse {
    public List<ErrorItem> errors;

    public static class ErrorItem extends BaseBean {
        public String message;
    }
}
