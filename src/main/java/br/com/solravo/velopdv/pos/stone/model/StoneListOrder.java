/*
 * Holds one response of orders, with the order list in data and the paging details in paging; the
 * listing dialog reads only the order list.
 */
package br.com.solravo.velopdv.pos.stone.model;

import java.util.List;

public class StoneListOrder {
    List<StoneOrder> data;
    StonePaginacao paging;

    public List<StoneOrder> getData() {
        return data;
    }

    public void setData(List<StoneOrder> data) {
        this.data = data;
    }

    public StonePaginacao getPaging() {
        return paging;
    }

    public void setPaging(StonePaginacao paging) {
        this.paging = paging;
    }
    
    
}
