/*
 * Collects a response body into the owning link service's buffer and, when the transfer finishes
 * with code 0, parses it into the owner's result. onStart must come before onData, because onData
 * writes to the buffer that onStart creates.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.http.DefaultResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AntiStealingCallback extends DefaultResponseHandler
{
  final AntiStealingLinkService owner;

  AntiStealingCallback(AntiStealingLinkService paramAntiStealingLinkService)
  {
    this.owner = paramAntiStealingLinkService;
  }

  @Override
  public void onFinish(int paramInt1, int paramInt2)
  {
    super.onFinish(paramInt1, paramInt2);
    if (this.owner.buffer != null)
    {
      try
      {
        this.owner.buffer.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      // On a nonzero code the body is discarded and the owner's result stays as requestLink left
      // it, null.
      if (paramInt1 == 0)
      {
        byte[] arrayOfByte = this.owner.buffer.toByteArray();
        this.owner.result = this.owner.parseLink(arrayOfByte);
      }
      this.owner.buffer = null;
    }
  }

  @Override
  public boolean onData(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    this.owner.buffer.write(paramArrayOfByte, paramInt1, paramInt2);
    return true;
  }

  @Override
  public boolean onStart(int paramInt1, int paramInt2)
  {
    this.owner.buffer = new ByteArrayOutputStream();
    return true;
  }
}
