/*
 * Serializable name/value pair. Note that the constructor takes the value first and the name
 * second.
 */
package code.reader.bean;

import java.io.Serializable;

public class ClassifyScreen implements Serializable{
    public String name;
    public String value;
    public ClassifyScreen(String value,String name){
        this.value=value;
        this.name=name;
    }
}
