package com.ralvomex.zhipao.core.model;

/**
 * Reply to the head image upload: headImg is the URL of the stored image.
 */
public class UserHeadImg extends JsonBase {
    private String headImg;

    public String getHeadImg() {
        return headImg;
    }

}
