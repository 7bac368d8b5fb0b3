/*
 * Adds the adList field of AdBean entries to the BaseResponse fields.
 */
package com.jalvezo.visualtourism.bean;

import java.util.List;

public class AdResponse extends BaseResponse {
    public List<AdBean> adList;
}
