/*
 * Empty Data subtype; its explicit no-argument constructor only calls Data's.
 */
package com.privetra.playstore.database.data;

public class TransactionDeleteAllData extends Data {

    public TransactionDeleteAllData() {
        super();
    }
}
