// Stand-in for the crash reporter SDK's connector factory class (no registry serves the SDK; its
// own copy, src/main/java/unnamed/ThriftConnectorFactory.java, needs the SDK's internals and stays
// out of the build). NLog hands one to RemoteLog.init; the stand-in RemoteLog sends nothing.
package unnamed

class ThriftConnectorFactory
