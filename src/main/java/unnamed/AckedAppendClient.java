/*
 * Blocking Thrift client for a single remote call. ackedAppend writes the Event as the call's
 * arguments, then reads and unwraps the reply. Each sendAckedAppend must therefore be followed by
 * its matching receiveAckedAppend on the same protocol.
 */
package unnamed;

public class AckedAppendClient extends org.apache.thrift.TServiceClient {
  public AckedAppendClient(org.apache.thrift.protocol.TProtocol prot)
  {
    super(prot, prot);
  }

  public AckedAppendResponse ackedAppend(Event evt) throws org.apache.thrift.TException
  {
    sendAckedAppend(evt);
    return receiveAckedAppend();
  }

  public AckedAppendResponse receiveAckedAppend() throws org.apache.thrift.TException
  {
    AckedAppendResult result = new AckedAppendResult();
    receiveBase(result, "ackedAppend");
    if (result.isSetSuccess()) {
      return result.success;
    }
    // Reached when the reply carried no success value.
    throw new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.MISSING_RESULT, "ackedAppend failed: unknown result");
  }

  public void sendAckedAppend(Event evt) throws org.apache.thrift.TException
  {
    AckedAppendArgs args = new AckedAppendArgs();
    args.setEvt(evt);
    sendBase("ackedAppend", args);
  }
}
