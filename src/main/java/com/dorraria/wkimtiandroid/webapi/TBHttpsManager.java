package com.dorraria.wkimtiandroid.webapi;

/**
 * Declares no fields or methods at all.
 */
public class TBHttpsManager {
}
