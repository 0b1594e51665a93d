/*
 * Enforces a license across the server. The constructor builds the effective License and
 * ClassPolicy, then binds this object under handler classes in its EventContext and in the
 * FrontController context. From then on, each check method denies its event when the policy
 * forbids it. Service, session and user limits are judged against the license expiry date and an
 * elapsed license time recomputed on each check. activeConnections is shared state: connect and
 * disconnect events raise and lower it, and checkConnection reads it, all under this object's
 * lock. Sessions and domains get further bindings when their events arrive, and GetLicenseMsg
 * replies report the license, the policy and the local IPv4 interfaces.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.ResourcePermissionHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class LicenseEnforcer extends AbstractManagerHandler implements AccessRequestHandler, CommandEventHandler2, GetLicenseMsg.Handler, ExpiryRequestHandler, PermissionListener, ConnectionRequestHandler, ConnectionRequestHandler2, ResourcePermissionHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, LicenseRequestHandler, UiSelectionRequest.Handler, EmailFileAllowedRequest.Handler, PermissionRequestHandler {

	/**
	 * Shared by all connections; handle(SourceEvent) registers both on each new session so these
	 * two message types can be assembled there.
	 */
	private static final ManagerMsgAssembler[] assemblers = {new GetLicenseMsg.Assembler(), new LicenseMsg.Assembler()};
	private final License license;
	private final ClassPolicy licensePolicy;
	/**
	 * Number of currently connected users; every method that changes or reads it is synchronized,
	 * so it is guarded by this object's monitor.
	 */
	private long activeConnections;

	public LicenseEnforcer(EventContext eventContext, License license, ClassPolicy licensePolicy) {
		super(eventContext);
		// The arguments are not stored as given: each goes through a builder with the event
		// context. The policy builder receives the already built license, so this order is
		// required.
		this.license = new LicenseBuilder(this.eventContext, license).build().getLicense();
		this.licensePolicy = new PolicyBuilder(this.eventContext, this.license, licensePolicy).build().getPolicy();
		// Binding comes last, after both final fields are set, so events routed here always find
		// the license and policy in place.
		bindEventClasses();
	}

	/**
	 * Denies any target the policy does not allow, with the same message as the email file check.
	 */
	public void checkPermission(PermissionRequest2 event) {
		if (!licensePolicy.isAllowed(event.getTarget())) {
			event.setDenied(new PermissionException(encryptedStrings[10]));
		}
	}

	/**
	 * Binds this enforcer on the new session under a handler class resolved by name once and
	 * cached, then registers the message assemblers there.
	 */
	public void handle(SourceEvent event) {
		Session connection = event.getSource();
		connection.bind(messageBindClass==null?(messageBindClass=loadClass(encryptedStrings[17])):messageBindClass, this);
		registerAssemblers(connection, assemblers);
	}

	public void handle(GetLicenseMsg message) {
		// Replies on the requesting connection under the request's id, carrying the built license,
		// the policy's licensed types, validity and options, and the host's interfaces; the
		// request is then marked handled.
		LicenseMsg msg = new LicenseMsg(message.getConnection(), message.getId(), license, licensePolicy.getLicensedEventTypes(), licensePolicy.isLicenseValid(), licensePolicy.getOptions(), getNetworkInterfaces());
		msg.send();
		message.setHandled();
	}

	/**
	 * The count is the number of configured services, not open connections. The denial message
	 * embeds the license type and the limit computed for the same expiry date and elapsed time
	 * used in the check.
	 */
	public synchronized void checkConnectionLimit(ConnectionLimitRequest event) {
		int connectionCount = getServices().length;
		Date expiryDate = license.getExpirationDate();
		long elapsedTime = getElapsedLicenseTime();
		if (licensePolicy.getServiceLimit().isExceeded(connectionCount, expiryDate, elapsedTime)) {
			event.setDenied(new PermissionException(new StringBuffer().append(license.getType()).append(encryptedStrings[19]).append(licensePolicy.getServiceLimit().getLimit(expiryDate, elapsedTime)).append(encryptedStrings[21]).toString()));
		}
	}

	public synchronized void handle(ConnectionPermissionRequest event) {
		// Here the count comes from the event's own getLimit value, not from activeConnections,
		// and is judged against the session limit.
		int connectedUsers = event.getLimit();
		Date expiryDate = license.getExpirationDate();
		long elapsedTime = getElapsedLicenseTime();
		if (licensePolicy.getSessionLimit().isExceeded(connectedUsers, expiryDate, elapsedTime)) {
			event.setDenied(new PermissionException(new StringBuffer().append(license.getType()).append(encryptedStrings[19]).append(licensePolicy.getSessionLimit().getLimit(expiryDate, elapsedTime)).append(encryptedStrings[20]).toString()));
		}
	}

	/**
	 * Only requests that are already granted are checked, so an earlier denial is never replaced;
	 * a refusal here is a SessionExpiredException instead of a PermissionException.
	 */
	public synchronized void checkConnection(ResourcePermissionRequest event) {
		if (event.isGranted() && licensePolicy.getUserLimit().isExceeded(activeConnections, license.getExpirationDate(), getElapsedLicenseTime())) {
			event.setDenied(new SessionExpiredException());
		}
	}

	public void checkPermission(DescriptorBindEvent event) {
		// Compares the descriptor's exact runtime class with the licensed types, so a subclass of
		// a licensed class is refused unless it is listed itself.
		if (!Arrays.asList(licensePolicy.getLicensedEventTypes()).contains(event.getDescriptor().getClass())) {
			event.setDenied(new PermissionException(new StringBuffer().append(event.getDescriptor()).append(encryptedStrings[13]).toString()));
		}
	}

	public void checkLicenseValid(LicenseValidRequest event) {
		if (!licensePolicy.isLicenseValid()) {
			event.setDenied(new PermissionException(encryptedStrings[18]));
		}
	}

	/**
	 * Each domain that arrives receives this enforcer under three more handler classes, each
	 * resolved by name once and cached.
	 */
	public synchronized void handle(BindingRequest event) {
		Domain domain = event.getDomain();
		domain.bind(transferBindClassA==null?(transferBindClassA=loadClass(encryptedStrings[14])):transferBindClassA, this);
		domain.bind(transferBindClassB==null?(transferBindClassB=loadClass(encryptedStrings[15])):transferBindClassB, this);
		domain.bind(transferBindClassC==null?(transferBindClassC=loadClass(encryptedStrings[16])):transferBindClassC, this);
	}

	public synchronized void handle(UserConnectEvent event) {
		// Changes by exactly one per event under the lock, so checkConnection never sees a
		// half-applied update.
		++activeConnections;
	}

	public synchronized void handle(UserDisconnectEvent event) {
		--activeConnections;
	}

	public void handle(UiSelectionRequest event) {
		if (!licensePolicy.isUiSelectionAllowed()) {
			event.setDenied(new PermissionException(encryptedStrings[11]));
		}
	}

	public void handle(EmailFileAllowedRequest event) {
		if (!licensePolicy.isEmailFileAllowed()) {
			event.setDenied(new PermissionException(encryptedStrings[10]));
		}
	}

	/**
	 * Hands out the built license, which may differ from the one passed to the constructor.
	 */
	public void applyLicense(LicenseApplier event) {
		event.setLicense(license);
	}

	/**
	 * Registers under nine handler classes in this instance's event context and one in the static
	 * FrontController context. Each class is resolved by name on first use and cached in a static
	 * field shared by all instances.
	 */
	private void bindEventClasses() {
		eventContext.bind(eventBindClassA==null?(eventBindClassA=loadClass(encryptedStrings[9])):eventBindClassA, this);
		eventContext.bind(eventBindClassB==null?(eventBindClassB=loadClass(encryptedStrings[6])):eventBindClassB, this);
		eventContext.bind(eventBindClassC==null?(eventBindClassC=loadClass(encryptedStrings[7])):eventBindClassC, this);
		eventContext.bind(eventBindClassD==null?(eventBindClassD=loadClass(encryptedStrings[4])):eventBindClassD, this);
		eventContext.bind(eventBindClassE==null?(eventBindClassE=loadClass(encryptedStrings[1])):eventBindClassE, this);
		eventContext.bind(eventBindClassF==null?(eventBindClassF=loadClass(encryptedStrings[0])):eventBindClassF, this);
		eventContext.bind(eventBindClassG==null?(eventBindClassG=loadClass(encryptedStrings[3])):eventBindClassG, this);
		eventContext.bind(eventBindClassH==null?(eventBindClassH=loadClass(encryptedStrings[5])):eventBindClassH, this);
		eventContext.bind(eventBindClassI==null?(eventBindClassI=loadClass(encryptedStrings[2])):eventBindClassI, this);
		FrontController.EVENT_CONTEXT.bind(eventContextBindClass==null?(eventContextBindClass=loadClass(encryptedStrings[8])):eventContextBindClass, this);
	}

	/**
	 * Builds a new calculator on each call, so every limit check uses the elapsed time at that
	 * moment.
	 */
	private long getElapsedLicenseTime() {
		return new ElapsedTimeCalculator(eventContext).calculate().getElapsedTime();
	}

	/**
	 * Collects network interfaces with their name, display name and IPv4 addresses as text. IPv6
	 * addresses are skipped, so an interface that has only those still appears, with an empty
	 * address array.
	 */
	private NetworkInterfaceInfo[] getNetworkInterfaces() {
        int mute = LicenseCheckRequest.controlFlag;
		List<NetworkInterfaceInfo> networkInterfaces = new ArrayList<NetworkInterfaceInfo>();
		try {
			Enumeration interfaceList = NetworkInterface.getNetworkInterfaces();
			while (interfaceList.hasMoreElements()) {
				NetworkInterface networkInterface = (NetworkInterface)interfaceList.nextElement();
				List<String> addresses = new ArrayList<String>();
				Enumeration inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress)inetAddresses.nextElement();
					if (inetAddress instanceof Inet4Address) {
						addresses.add(inetAddress.getHostAddress());
					}
					if(mute != 0)break;
				}
				networkInterfaces.add(new NetworkInterfaceInfo(networkInterface.getName(), networkInterface.getDisplayName(), addresses.toArray(new String[addresses.size()])));
				if(mute != 0)break;
			}
		}
		catch (SocketException e) {
			// If enumeration fails, the warning is logged and the interfaces gathered so far are
			// still returned, possibly none.
			logger.log(Level.WARNING, encryptedStrings[12], e);
		}
		return networkInterfaces.toArray(new NetworkInterfaceInfo[networkInterfaces.size()]);
	}

	/**
	 * Lazily resolved handler classes, one per bind site, each filled by loadClass on first use.
	 */
	static Class messageBindClass;
	static Class transferBindClassA;
	static Class transferBindClassB;
	static Class transferBindClassC;
	static Class eventBindClassA;
	static Class eventBindClassB;
	static Class eventBindClassC;
	static Class eventBindClassD;
	static Class eventBindClassE;
	static Class eventBindClassF;
	static Class eventBindClassG;
	static Class eventBindClassH;
	static Class eventBindClassI;
	static Class eventContextBindClass;

	/**
	 * Converts ClassNotFoundException to an unchecked NoClassDefFoundError with the cause
	 * attached.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Reverses the repeating five-character XOR applied to the stored strings.
	private static String xorDecode(char[] xorData) {
		// Decodes in place by XORing position i with the key chosen by i mod 5, so i = 7 gives 7
		// mod 5 = 2 and key 73; the result is interned.
		for (int idx = 0, len = xorData.length; idx < len; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 73;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 8;
					break;
			}
			xorData[idx] ^= key;
		}
		return new String(xorData).intern();
	}

	/**
	 * A one-character string gets an extra XOR with 8 first; other lengths are handed on
	 * unchanged.
	 */
	private static char[] toXorChars(String plain) {
		char[] cipher = plain.toCharArray();
		if (cipher.length == 1) {
			cipher[0] ^= 8;
		}
		return cipher;
	}

	/**
	 * Read by index: 0 to 9 and 14 to 17 are class names passed to loadClass for bindings. 10, 11,
	 * 13 and 18 to 21 are denial message texts or parts, and 12 is the warning logged when
	 * interface enumeration fails.
	 */
	private static final String[] encryptedStrings = new String[] {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};

}
