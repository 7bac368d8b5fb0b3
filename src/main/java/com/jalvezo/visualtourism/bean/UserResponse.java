/*
 * Server reply that adds a single user to what BaseResponse holds.
 */
package com.jalvezo.visualtourism.bean;

public class UserResponse extends BaseResponse {
    public UserBean user;
}
