/*
 * Serializable wrapper that holds a single Version object in hd.
 */
package code.reader.bean;

import java.io.Serializable;

public class CheckVersion implements Serializable {
    public Version hd;
}
