package code.reader.bean;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so changing the fields breaks reading older serialized copies.
 */
public class BannerData  implements Serializable{
    public String id;// ID
    public String picUrl;// 封面图
    public String name;// 名称
    public String description;// 描述
    public String link;// 链接
}
