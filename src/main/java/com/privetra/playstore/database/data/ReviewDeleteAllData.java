/*
 * Empty Data subtype told apart only by its class.
 */
package com.privetra.playstore.database.data;

public class ReviewDeleteAllData extends Data {
}
