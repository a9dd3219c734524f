/*
 * Count detail that limits a count definition to one item, adding that item to what CountDetail
 * already holds.
 */
package com.dev.swms.server.model.count;

import com.dev.swms.server.model.base.Item;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CountDetailItem extends CountDetail {

	private static final long serialVersionUID = 1L;

	private Item item;		//盘点定义的适用范围商品

	public CountDetailItem() {
		super();
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CountDetailItem)) {
			return false;
		}
		CountDetailItem castOther = (CountDetailItem) other;
		// Folds the parent's equality result in with the item. The CountDetail fields and the item
		// must both match, and the parent check is given the same object.
		return new EqualsBuilder().appendSuper(super.equals(other)).append(this.item, castOther.getItem())
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Starts from the parent hash and then adds the item, keeping hash and equals in step.
		return new HashCodeBuilder().appendSuper(super.hashCode()).append(item).toHashCode();
	}

}
