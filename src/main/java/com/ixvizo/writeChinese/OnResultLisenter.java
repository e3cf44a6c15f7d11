/*
 * Callback that receives each recognized result string from the handwriting pad.
 */
package com.ixvizo.writeChinese;

public interface  OnResultLisenter {
    public void Onresult(String result);
}
