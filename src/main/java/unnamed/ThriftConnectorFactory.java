/*
 * Reports type 10006, and on each getConnector call logs one message and returns a new aq built
 * from fields of params.
 */
package unnamed;

public final class ThriftConnectorFactory implements zp {
	@Override
	public int getType() {
		return 10006;
	}

	@Override
	public op getConnector(pp params) throws Exception {
		com.navercorp.nelo2.android.util.f.a(params.f_3, "[NELO2]", "[ThriftConnectorFactory] getConnector : create ThriftConnector");
		return new aq(params.a, params.g.b(), params.b, params.c, params.d, params.f_3);
	}
}
