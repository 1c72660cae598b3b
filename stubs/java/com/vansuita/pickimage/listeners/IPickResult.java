/*
 * Stand-in for the PickImage library, which no registry here serves: told what the user picked.
 */
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
