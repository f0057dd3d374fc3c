// Stand-in for the yzq zxing library's scanner settings: kept, and passed in the Intent, but the
// stand-in scanner (a text field) has no use for them.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean decodeBarCode = true;
	private boolean showAlbum = true;

	public void setDecodeBarCode(boolean decodeBarCode) {
		this.decodeBarCode = decodeBarCode;
	}

	public void setShowAlbum(boolean showAlbum) {
		this.showAlbum = showAlbum;
	}
}
