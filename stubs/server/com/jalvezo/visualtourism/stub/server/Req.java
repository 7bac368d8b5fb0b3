package com.jalvezo.visualtourism.stub.server;

import com.jalvezo.visualtourism.stub.server.Model.User;

/**
 * One GraphQL request: the session's user, and what the reply must carry besides the data (a new
 * or dropped session cookie, a status other than 200).
 */
class Req {
    final User viewer;
    User signedIn;
    boolean signedOut;
    int status = 200;

    Req(User viewer) {
        this.viewer = viewer;
    }
}
