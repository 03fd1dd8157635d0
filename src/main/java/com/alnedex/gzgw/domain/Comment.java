/*
 * Plain holder for one goods review, with no table mapping; the accessors only copy values in and
 * out of the public fields.
 */
package com.alnedex.gzgw.domain;

/**
 * 商品评价信息
 */
public class Comment {
    public String geval_frommembername; // 评价人
    public String geval_frommemberavatar; // 评价人头像url
    /**
     * Stored as the timestamp's text. Using it with java.util.Date, which counts milliseconds,
     * needs it parsed and multiplied by 1000.
     */
    public String geval_addtime; // 评价时间（秒级时间戳）
    public String geval_content; // 评价内容

    public String getGeval_frommembername() {
        return geval_frommembername;
    }

    public void setGeval_frommembername(String geval_frommembername) {
        this.geval_frommembername = geval_frommembername;
    }

    public void setGeval_frommemberavatar(String geval_frommemberavatar) {
        this.geval_frommemberavatar = geval_frommemberavatar;
    }

    public String getGeval_addtime() {
        return geval_addtime;
    }

    public void setGeval_addtime(String geval_addtime) {
        this.geval_addtime = geval_addtime;
    }

    public String getGeval_content() {
        return geval_content;
    }

    public void setGeval_content(String geval_content) {
        this.geval_content = geval_content;
    }
}
