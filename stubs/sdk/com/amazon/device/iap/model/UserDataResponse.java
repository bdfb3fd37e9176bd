/*
 * Stand-in for the Amazon Appstore SDK, a billing service that can't be had here: the answer about
 * the user, which the app reads nothing of.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
