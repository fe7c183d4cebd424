/*
 * Receives a list position and a new quantity string from the stepper.
 */
package com.evnetix.cg.view;

public interface CartBuyClickListener {

    public void buyCommodity(int position,String count);
}
