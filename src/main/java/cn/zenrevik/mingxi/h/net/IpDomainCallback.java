/*
 * Buffers a response body and, when a transfer ends with code 0, parses it as GBK text into a
 * DirectoryItem stored in the owning IpDomainService's result. The buffer lives only from onStart
 * to onFinish, so onData must come between them.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.http.DefaultResponseHandler;
import cn.zenrevik.mingxi.model.DirectoryItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class IpDomainCallback extends DefaultResponseHandler {
	final IpDomainService owner;
	private ByteArrayOutputStream buffer;

	IpDomainCallback(IpDomainService holder) {
		this.buffer = null;
		this.owner = holder;
	}

	@Override
	public void onFinish(int i, int i2) {
		if (this.buffer != null) {
			try {
				this.buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// On a nonzero code nothing is parsed and the owner's result is left unchanged.
			if (i == 0) {
				owner.result = parseIpDomain(this.buffer.toByteArray());
			}
			this.buffer = null;
		}
	}

	@Override
	public boolean onData(byte[] buf, int start, int count) {
		this.buffer.write(buf, start, count);
		return true;
	}

	@Override
	public boolean onStart(int paramInt1, int paramInt2) {
		this.buffer = new ByteArrayOutputStream();
		return true;
	}

	/**
	 * Reads RESULT=, IP= and DOMAIN= lines, storing IP in name and DOMAIN in path. Unknown lines
	 * are ignored, and a later duplicate key overwrites an earlier one.
	 */
	private DirectoryItem parseIpDomain(byte[] paramArrayOfByte) {
		String str = null;
		DirectoryItem localDirectoryItem = null;

		if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
			return localDirectoryItem;
		
		try {
			str = new String(paramArrayOfByte, "gbk");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			return localDirectoryItem;			
		}
			
		
			String[] arrayOfString = str.split("\\n|\\r\\n");
			int i = arrayOfString.length;

			// Fewer than three lines yields null; empty input already yielded null above.
			if (i < 3)
				return null;

			localDirectoryItem = new DirectoryItem();

			
			for (int j = 0; j < i; j++) {
				if (arrayOfString[j].startsWith("RESULT=")) {
					try {
						String tmp;
						int ret;
						tmp = arrayOfString[j].substring("RESULT=".length());
						ret = Integer.parseInt(tmp);
						
						
						// RESULT=0 clears checked, any other integer sets it, and a non-numeric
						// value such as RESULT=ok also sets it.
						localDirectoryItem.checked = (ret != 0);
					} catch (NumberFormatException localNumberFormatException) {
						localDirectoryItem.checked = true;
					}					
				}		
				if ( arrayOfString[j].startsWith("IP=")) {							
						
							localDirectoryItem.name = arrayOfString[j].substring("IP=".length());						
		
				}
				if ( arrayOfString[j].startsWith("DOMAIN=")) {							
					
					localDirectoryItem.path = arrayOfString[j].substring("DOMAIN=".length());				

				}
		
			}

		return localDirectoryItem;
	}
}
