// Stand-in for the yzq zxing library's scanner settings: passed in the Intent, but the stand-in
// scanner (a text field) has no use for them, so the setters keep nothing.
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public void setDecodeBarCode(boolean decodeBarCode) {
	}

	public void setShowAlbum(boolean showAlbum) {
	}
}
