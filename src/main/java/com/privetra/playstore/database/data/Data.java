package com.privetra.playstore.database.data;

// THIS CLASS IS A MASTER CLASS THAT, THAT RESPECTIVE
// DATATYPE IS CAST FROM THIS MASTER DATATYPE.
public class Data {

}
