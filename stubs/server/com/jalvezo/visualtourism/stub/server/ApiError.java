package com.jalvezo.visualtourism.stub.server;

/**
 * A refusal of the backend stand-in. The reply carries {@link #status} as the HTTP status and the
 * message as {"errors":[{"message":...}]}, which is how the app's error listeners read it.
 */
class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    static ApiError notLoggedIn() {
        return new ApiError(401, "请先登录");
    }

    static ApiError badInput(String message) {
        return new ApiError(400, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    static ApiError forbidden() {
        return new ApiError(403, "FORBIDDEN");
    }
}
