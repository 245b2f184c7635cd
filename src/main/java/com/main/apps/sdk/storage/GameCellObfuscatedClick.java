/*
 * Has no fields or methods, so only its type carries meaning to whatever receives it.
 */
package com.main.apps.sdk.storage;

public class GameCellObfuscatedClick {
}
