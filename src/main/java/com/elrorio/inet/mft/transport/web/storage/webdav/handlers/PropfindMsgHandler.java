/*
 * Answers WebDAV PROPFIND requests by writing a multistatus XML body that describes resources in
 * the session's virtual file system. handle(SourceEvent) registers this object on the session for
 * PropfindMsg, and the session then delivers each message to handle(PropfindMsg). That method
 * resolves the request path, opens the multistatus element and, depending on the requested depth,
 * either checks parent permissions and writes the resource itself, or lists a directory through
 * recursiveParseProperties. recursiveParseProperties calls parseProperties once per listing entry,
 * and parseProperties gets its values from loadFileData. The static initializer fills the string
 * constants, the strings table and the time zone once, before any of this runs.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.FileException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stateless apart from the static constants and the devMode flag it reads, so one instance can
 * serve every PropfindMsg bound to a session.
 */
public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {

	/**
	 * Table of 13 values filled at indexes 0 to 12 in the static block. Index 0 is the response
	 * content type, 1 the opening root element, 6 the session option key, 10 to 12 request
	 * attribute names, 8 an exception message, 9 the ETag prefix, 3 and 4 status-line prefixes,
	 * and 2 and 5 property names.
	 */
	private static final String[] strings;

	static {
		// Sized 13 so that indexes 0 to 12, assigned below, all fit before the array is published
		// as strings.
		String[] decimalValues = new String[13];

		// Each block here is the inline form of decodeChars(seedChars(literal)): it copies the
		// literal's chars, transforms them in place, interns the result and assigns it to one
		// constant.
		String s0 = "";
		char[] c0 = s0.toCharArray();
		// A one-char literal is XORed with 27 before the loop, so its only char ends up XORed with
		// 27 ^ 96 = 123 in total.
		if (c0.length == 1) {
			c0[0] ^= 27;
		}
		int length0 = c0.length;
		for (int i0 = 0; i0 < length0; ++i0) {
			// The key repeats every five positions: index 0 uses 96, 1 uses 110, 2 uses 36, 3 uses
			// 71 and 4 uses 27, so index 7 gives 7 % 5 = 2 and uses 36.
			c0[i0] ^= (i0 % 5) == 0 ? 96 : (i0 % 5) == 1 ? 110 : (i0 % 5) == 2 ? 36 : (i0 % 5) == 3 ? 71 : 27;
		}
		// Interning makes equal results share one String instance, so later equals checks against
		// these constants compare against a single object.
		String s1 = (new String(c0)).intern();
		GET_ETAG_PROP = s1;

		String s2 = "";
		char[] c2 = s2.toCharArray();
		if (c2.length == 1) {
			c2[0] ^= 27;
		}
		int length2 = c2.length;
		for (int i2 = 0; i2 < length2; ++i2) {
			c2[i2] ^= (i2 % 5) == 0 ? 96 : (i2 % 5) == 1 ? 110 : (i2 % 5) == 2 ? 36 : (i2 % 5) == 3 ? 71 : 27;
		}
		String s3 = (new String(c2)).intern();
		DISPLAY_NAME_PROP = s3;

		String s4 = "";
		char[] c4 = s4.toCharArray();
		if (c4.length == 1) {
			c4[0] ^= 27;
		}
		int length4 = c4.length;
		for (int i4 = 0; i4 < length4; ++i4) {
			c4[i4] ^= (i4 % 5) == 0 ? 96 : (i4 % 5) == 1 ? 110 : (i4 % 5) == 2 ? 36 : (i4 % 5) == 3 ? 71 : 27;
		}
		String s5 = (new String(c4)).intern();
		RESOURCE_TYPE_PROP = s5;

		String s6 = "";
		char[] c6 = s6.toCharArray();
		if (c6.length == 1) {
			c6[0] ^= 27;
		}
		int length6 = c6.length;
		for (int i6 = 0; i6 < length6; ++i6) {
			c6[i6] ^= (i6 % 5) == 0 ? 96 : (i6 % 5) == 1 ? 110 : (i6 % 5) == 2 ? 36 : (i6 % 5) == 3 ? 71 : 27;
		}
		String s7 = (new String(c6)).intern();
		MULTISTATUS_ELEMENT = s7;

		String s8 = "";
		char[] c8 = s8.toCharArray();
		if (c8.length == 1) {
			c8[0] ^= 27;
		}
		int length8 = c8.length;
		for (int i8 = 0; i8 < length8; ++i8) {
			c8[i8] ^= (i8 % 5) == 0 ? 96 : (i8 % 5) == 1 ? 110 : (i8 % 5) == 2 ? 36 : (i8 % 5) == 3 ? 71 : 27;
		}
		String s9 = (new String(c8)).intern();
		GET_CONTENT_LENGTH_PROP = s9;

		String s10 = "";
		char[] c10 = s10.toCharArray();
		if (c10.length == 1) {
			c10[0] ^= 27;
		}
		int length10 = c10.length;
		for (int i10 = 0; i10 < length10; ++i10) {
			c10[i10] ^= (i10 % 5) == 0 ? 96 : (i10 % 5) == 1 ? 110 : (i10 % 5) == 2 ? 36 : (i10 % 5) == 3 ? 71 : 27;
		}
		String s11 = (new String(c10)).intern();
		GET_CONTENT_LANGUAGE_PROP = s11;

		String s12 = "";
		char[] c12 = s12.toCharArray();
		if (c12.length == 1) {
			c12[0] ^= 27;
		}
		int length12 = c12.length;
		for (int i12 = 0; i12 < length12; ++i12) {
			c12[i12] ^= (i12 % 5) == 0 ? 96 : (i12 % 5) == 1 ? 110 : (i12 % 5) == 2 ? 36 : (i12 % 5) == 3 ? 71 : 27;
		}
		// Protected, so subclasses can read the namespace value computed here.
		String s13 = (new String(c12)).intern();
		DEFAULT_NAMESPACE = s13;

		String s14 = "";
		char[] c14 = s14.toCharArray();
		if (c14.length == 1) {
			c14[0] ^= 27;
		}
		int length14 = c14.length;
		for (int i14 = 0; i14 < length14; ++i14) {
			c14[i14] ^= (i14 % 5) == 0 ? 96 : (i14 % 5) == 1 ? 110 : (i14 % 5) == 2 ? 36 : (i14 % 5) == 3 ? 71 : 27;
		}
		String s15 = (new String(c14)).intern();
		GET_LAST_MODIFIED_PROP = s15;

		String s16 = "";
		char[] c16 = s16.toCharArray();
		if (c16.length == 1) {
			c16[0] ^= 27;
		}
		int length16 = c16.length;
		for (int i16 = 0; i16 < length16; ++i16) {
			c16[i16] ^= (i16 % 5) == 0 ? 96 : (i16 % 5) == 1 ? 110 : (i16 % 5) == 2 ? 36 : (i16 % 5) == 3 ? 71 : 27;
		}
		String s17 = (new String(c16)).intern();
		PROPSTAT_ELEMENT = s17;

		String s18 = "";
		char[] c18 = s18.toCharArray();
		if (c18.length == 1) {
			c18[0] ^= 27;
		}
		int length18 = c18.length;
		for (int i18 = 0; i18 < length18; ++i18) {
			c18[i18] ^= (i18 % 5) == 0 ? 96 : (i18 % 5) == 1 ? 110 : (i18 % 5) == 2 ? 36 : (i18 % 5) == 3 ? 71 : 27;
		}
		String s19 = (new String(c18)).intern();
		RESOURCE_TYPE_COLLECTION = s19;

		String s20 = "";
		char[] c20 = s20.toCharArray();
		if (c20.length == 1) {
			c20[0] ^= 27;
		}
		int length20 = c20.length;
		for (int i20 = 0; i20 < length20; ++i20) {
			c20[i20] ^= (i20 % 5) == 0 ? 96 : (i20 % 5) == 1 ? 110 : (i20 % 5) == 2 ? 36 : (i20 % 5) == 3 ? 71 : 27;
		}
		String s21 = (new String(c20)).intern();
		ETAG_FORMAT = s21;

		String s22 = "";
		char[] c22 = s22.toCharArray();
		if (c22.length == 1) {
			c22[0] ^= 27;
		}
		int length22 = c22.length;
		for (int i22 = 0; i22 < length22; ++i22) {
			c22[i22] ^= (i22 % 5) == 0 ? 96 : (i22 % 5) == 1 ? 110 : (i22 % 5) == 2 ? 36 : (i22 % 5) == 3 ? 71 : 27;
		}
		String s23 = (new String(c22)).intern();
		CREATION_DATE_PROP = s23;

		String s24 = "";
		char[] c24 = s24.toCharArray();
		if (c24.length == 1) {
			c24[0] ^= 27;
		}
		int length24 = c24.length;
		for (int i24 = 0; i24 < length24; ++i24) {
			c24[i24] ^= (i24 % 5) == 0 ? 96 : (i24 % 5) == 1 ? 110 : (i24 % 5) == 2 ? 36 : (i24 % 5) == 3 ? 71 : 27;
		}
		String s25 = (new String(c24)).intern();
		RESPONSE_ELEMENT = s25;

		String s26 = "";
		char[] c26 = s26.toCharArray();
		if (c26.length == 1) {
			c26[0] ^= 27;
		}
		int length26 = c26.length;
		for (int i26 = 0; i26 < length26; ++i26) {
			c26[i26] ^= (i26 % 5) == 0 ? 96 : (i26 % 5) == 1 ? 110 : (i26 % 5) == 2 ? 36 : (i26 % 5) == 3 ? 71 : 27;
		}
		String s27 = (new String(c26)).intern();
		STATUS_ELEMENT = s27;

		String s28 = "";
		char[] c28 = s28.toCharArray();
		if (c28.length == 1) {
			c28[0] ^= 27;
		}
		int length28 = c28.length;
		for (int i28 = 0; i28 < length28; ++i28) {
			c28[i28] ^= (i28 % 5) == 0 ? 96 : (i28 % 5) == 1 ? 110 : (i28 % 5) == 2 ? 36 : (i28 % 5) == 3 ? 71 : 27;
		}
		String s29 = (new String(c28)).intern();
		GET_CONTENT_TYPE_PROP = s29;

		String s30 = "";
		char[] c30 = s30.toCharArray();
		if (c30.length == 1) {
			c30[0] ^= 27;
		}
		int length30 = c30.length;
		for (int i30 = 0; i30 < length30; ++i30) {
			c30[i30] ^= (i30 % 5) == 0 ? 96 : (i30 % 5) == 1 ? 110 : (i30 % 5) == 2 ? 36 : (i30 % 5) == 3 ? 71 : 27;
		}
		String s31 = (new String(c30)).intern();
		// Pattern for SimpleDateFormat in getDate; loadFileData uses it for the last-modified
		// value written in responses.
		HTTP_DATE_FORMAT = s31;

		String s32 = "";
		char[] c32 = s32.toCharArray();
		if (c32.length == 1) {
			c32[0] ^= 27;
		}
		int length32 = c32.length;
		for (int i32 = 0; i32 < length32; ++i32) {
			c32[i32] ^= (i32 % 5) == 0 ? 96 : (i32 % 5) == 1 ? 110 : (i32 % 5) == 2 ? 36 : (i32 % 5) == 3 ? 71 : 27;
		}
		String s33 = (new String(c32)).intern();
		HREF_ELEMENT = s33;

		String s34 = "";
		char[] c34 = s34.toCharArray();
		if (c34.length == 1) {
			c34[0] ^= 27;
		}
		int length34 = c34.length;
		for (int i34 = 0; i34 < length34; ++i34) {
			c34[i34] ^= (i34 % 5) == 0 ? 96 : (i34 % 5) == 1 ? 110 : (i34 % 5) == 2 ? 36 : (i34 % 5) == 3 ? 71 : 27;
		}
		String s35 = (new String(c34)).intern();
		PROPERTY_ELEMENT = s35;

		String s36 = "";
		char[] c36 = s36.toCharArray();
		if (c36.length == 1) {
			c36[0] ^= 27;
		}
		int length36 = c36.length;
		for (int i36 = 0; i36 < length36; ++i36) {
			c36[i36] ^= (i36 % 5) == 0 ? 96 : (i36 % 5) == 1 ? 110 : (i36 % 5) == 2 ? 36 : (i36 % 5) == 3 ? 71 : 27;
		}
		String s37 = (new String(c36)).intern();
		// Pattern for SimpleDateFormat in getDate; loadFileData uses it for the creation date
		// value.
		ISO_DATE_FORMAT = s37;

		String s38 = "";
		char[] c38 = s38.toCharArray();
		if (c38.length == 1) {
			c38[0] ^= 27;
		}
		int length38 = c38.length;
		for (int i38 = 0; i38 < length38; ++i38) {
			c38[i38] ^= (i38 % 5) == 0 ? 96 : (i38 % 5) == 1 ? 110 : (i38 % 5) == 2 ? 36 : (i38 % 5) == 3 ? 71 : 27;
		}
		String s39 = (new String(c38)).intern();
		CONTENT_TYPE = s39;

		String s40 = "";
		char[] c40 = s40.toCharArray();
		if (c40.length == 1) {
			c40[0] ^= 27;
		}
		int length40 = c40.length;
		for (int i40 = 0; i40 < length40; ++i40) {
			c40[i40] ^= (i40 % 5) == 0 ? 96 : (i40 % 5) == 1 ? 110 : (i40 % 5) == 2 ? 36 : (i40 % 5) == 3 ? 71 : 27;
		}
		String s41 = (new String(c40)).intern();
		// Used both to strip the prefix from request URIs in getServletPath and to rebuild hrefs
		// in parseProperties, so the two stay consistent.
		SERVLET_MAPPING = s41;

		String s42 = "";
		char[] c42 = s42.toCharArray();
		if (c42.length == 1) {
			c42[0] ^= 27;
		}
		int length42 = c42.length;
		for (int i42 = 0; i42 < length42; ++i42) {
			c42[i42] ^= (i42 % 5) == 0 ? 96 : (i42 % 5) == 1 ? 110 : (i42 % 5) == 2 ? 36 : (i42 % 5) == 3 ? 71 : 27;
		}
		String s43 = (new String(c42)).intern();
		CREATION_DATE_FORMAT = s43;

		String s44 = "";
		char[] c44 = s44.toCharArray();
		if (c44.length == 1) {
			c44[0] ^= 27;
		}
		int length44 = c44.length;
		for (int i44 = 0; i44 < length44; ++i44) {
			c44[i44] ^= (i44 % 5) == 0 ? 96 : (i44 % 5) == 1 ? 110 : (i44 % 5) == 2 ? 36 : (i44 % 5) == 3 ? 71 : 27;
		}
		String s45 = (new String(c44)).intern();
		// From here on, results go into the table rather than into named constants, in index order
		// 0 to 12.
		decimalValues[0] = s45;

		String s46 = "";
		char[] c46 = s46.toCharArray();
		if (c46.length == 1) {
			c46[0] ^= 27;
		}
		int length46 = c46.length;
		for (int i46 = 0; i46 < length46; ++i46) {
			c46[i46] ^= (i46 % 5) == 0 ? 96 : (i46 % 5) == 1 ? 110 : (i46 % 5) == 2 ? 36 : (i46 % 5) == 3 ? 71 : 27;
		}
		String s47 = (new String(c46)).intern();
		decimalValues[1] = s47;

		String s48 = "";
		char[] c48 = s48.toCharArray();
		if (c48.length == 1) {
			c48[0] ^= 27;
		}
		int length48 = c48.length;
		for (int i48 = 0; i48 < length48; ++i48) {
			c48[i48] ^= (i48 % 5) == 0 ? 96 : (i48 % 5) == 1 ? 110 : (i48 % 5) == 2 ? 36 : (i48 % 5) == 3 ? 71 : 27;
		}
		String s49 = (new String(c48)).intern();
		decimalValues[2] = s49;

		String s50 = "";
		char[] c50 = s50.toCharArray();
		if (c50.length == 1) {
			c50[0] ^= 27;
		}
		int length50 = c50.length;
		for (int i50 = 0; i50 < length50; ++i50) {
			c50[i50] ^= (i50 % 5) == 0 ? 96 : (i50 % 5) == 1 ? 110 : (i50 % 5) == 2 ? 36 : (i50 % 5) == 3 ? 71 : 27;
		}
		String s51 = (new String(c50)).intern();
		decimalValues[3] = s51;

		String s52 = "";
		char[] c52 = s52.toCharArray();
		if (c52.length == 1) {
			c52[0] ^= 27;
		}
		int length52 = c52.length;
		for (int i52 = 0; i52 < length52; ++i52) {
			c52[i52] ^= (i52 % 5) == 0 ? 96 : (i52 % 5) == 1 ? 110 : (i52 % 5) == 2 ? 36 : (i52 % 5) == 3 ? 71 : 27;
		}
		String s53 = (new String(c52)).intern();
		decimalValues[4] = s53;

		String s54 = "";
		char[] c54 = s54.toCharArray();
		if (c54.length == 1) {
			c54[0] ^= 27;
		}
		int length54 = c54.length;
		for (int i54 = 0; i54 < length54; ++i54) {
			c54[i54] ^= (i54 % 5) == 0 ? 96 : (i54 % 5) == 1 ? 110 : (i54 % 5) == 2 ? 36 : (i54 % 5) == 3 ? 71 : 27;
		}
		String s55 = (new String(c54)).intern();
		decimalValues[5] = s55;

		String s56 = "";
		char[] c56 = s56.toCharArray();
		if (c56.length == 1) {
			c56[0] ^= 27;
		}
		int length56 = c56.length;
		for (int i56 = 0; i56 < length56; ++i56) {
			c56[i56] ^= (i56 % 5) == 0 ? 96 : (i56 % 5) == 1 ? 110 : (i56 % 5) == 2 ? 36 : (i56 % 5) == 3 ? 71 : 27;
		}
		String s57 = (new String(c56)).intern();
		decimalValues[6] = s57;

		String s58 = "";
		char[] c58 = s58.toCharArray();
		if (c58.length == 1) {
			c58[0] ^= 27;
		}
		int length58 = c58.length;
		for (int i58 = 0; i58 < length58; ++i58) {
			c58[i58] ^= (i58 % 5) == 0 ? 96 : (i58 % 5) == 1 ? 110 : (i58 % 5) == 2 ? 36 : (i58 % 5) == 3 ? 71 : 27;
		}
		String s59 = (new String(c58)).intern();
		decimalValues[7] = s59;

		String s60 = "";
		char[] c60 = s60.toCharArray();
		if (c60.length == 1) {
			c60[0] ^= 27;
		}
		int length60 = c60.length;
		for (int i60 = 0; i60 < length60; ++i60) {
			c60[i60] ^= (i60 % 5) == 0 ? 96 : (i60 % 5) == 1 ? 110 : (i60 % 5) == 2 ? 36 : (i60 % 5) == 3 ? 71 : 27;
		}
		String s61 = (new String(c60)).intern();
		decimalValues[8] = s61;

		String s62 = "";
		char[] c62 = s62.toCharArray();
		if (c62.length == 1) {
			c62[0] ^= 27;
		}
		int length62 = c62.length;
		for (int i62 = 0; i62 < length62; ++i62) {
			c62[i62] ^= (i62 % 5) == 0 ? 96 : (i62 % 5) == 1 ? 110 : (i62 % 5) == 2 ? 36 : (i62 % 5) == 3 ? 71 : 27;
		}
		String s63 = (new String(c62)).intern();
		decimalValues[9] = s63;

		String s64 = "";
		char[] c64 = s64.toCharArray();
		if (c64.length == 1) {
			c64[0] ^= 27;
		}
		int length64 = c64.length;
		for (int i64 = 0; i64 < length64; ++i64) {
			c64[i64] ^= (i64 % 5) == 0 ? 96 : (i64 % 5) == 1 ? 110 : (i64 % 5) == 2 ? 36 : (i64 % 5) == 3 ? 71 : 27;
		}
		String s65 = (new String(c64)).intern();
		decimalValues[10] = s65;

		String s66 = "";
		char[] c66 = s66.toCharArray();
		if (c66.length == 1) {
			c66[0] ^= 27;
		}
		int length66 = c66.length;
		for (int i66 = 0; i66 < length66; ++i66) {
			c66[i66] ^= (i66 % 5) == 0 ? 96 : (i66 % 5) == 1 ? 110 : (i66 % 5) == 2 ? 36 : (i66 % 5) == 3 ? 71 : 27;
		}
		String s67 = (new String(c66)).intern();
		decimalValues[11] = s67;

		String s68 = "";
		char[] c68 = s68.toCharArray();
		if (c68.length == 1) {
			c68[0] ^= 27;
		}
		int length68 = c68.length;
		for (int i68 = 0; i68 < length68; ++i68) {
			c68[i68] ^= (i68 % 5) == 0 ? 96 : (i68 % 5) == 1 ? 110 : (i68 % 5) == 2 ? 36 : (i68 % 5) == 3 ? 71 : 27;
		}
		String s69 = (new String(c68)).intern();
		decimalValues[12] = s69;

		// Published only after all 13 entries are set, so no reader sees a partly filled table.
		strings = decimalValues;

		// Built with the helper pair instead of an inline block. TimeZone.getTimeZone returns the
		// GMT zone for an ID it does not recognise rather than failing.
		TIME_ZONE = TimeZone.getTimeZone(decodeChars(seedChars("")));
	}

	/**
	 * PROPFIND - Specify a property mask.
	 */
	private static final int FIND_BY_PROPERTY = 0;

	/**
	 * PROPFIND - Display all properties.
	 */
	private static final int FIND_ALL_PROP = 1;

	/**
	 * PROPFIND - Return property names.
	 */
	private static final int FIND_PROPERTY_NAMES = 2;

	/**
	 * Default namespace.
	 */
	protected static final String DEFAULT_NAMESPACE;

	/**
	 * Get creation date.
	 */
	private static final String CREATION_DATE_PROP;

	/**
	 * Status element.
	 */
	private static final String STATUS_ELEMENT;

	/**
	 * Collection resource type.
	 */
	private static final String RESOURCE_TYPE_COLLECTION;

	/**
	 * Multistatus start element.
	 */
	private static final String MULTISTATUS_ELEMENT;
	/**
	 * Response element.
	 */
	private static final String RESPONSE_ELEMENT;
	/**
	 * Property element.
	 */
	private static final String PROPERTY_ELEMENT;
	/**
	 * Propstat element.
	 */
	private static final String PROPSTAT_ELEMENT;
	/**
	 * HREF element.
	 */
	private static final String HREF_ELEMENT;
	/**
	 * Get display name.
	 */
	private static final String DISPLAY_NAME_PROP;
	/**
	 * Get etag.
	 */
	private static final String GET_ETAG_PROP;
	/**
	 * Get modified time.
	 */
	private static final String GET_LAST_MODIFIED_PROP;
	/**
	 * Get resource type.
	 */
	private static final String RESOURCE_TYPE_PROP;
	/**
	 * Get content language.
	 */
	private static final String GET_CONTENT_LANGUAGE_PROP;
	/**
	 * Get content length.
	 */
	private static final String GET_CONTENT_LENGTH_PROP;
	/**
	 * Get content type.
	 */
	private static final String GET_CONTENT_TYPE_PROP;

	/**
	 * Depth infinity.
	 */
	private static final int INFINITY = 3;

	/**
	 * Content type.
	 */
	private static final String CONTENT_TYPE;

	/**
	 * The servlet path prefix used in resource hrefs.
	 */
	private static final String SERVLET_MAPPING;

	/**
	 * The creation time format.
	 */
	protected static final String CREATION_DATE_FORMAT;

	/**
	 * The HTTP date format.
	 */
	private static final String HTTP_DATE_FORMAT;

	/**
	 * The ISO date format.
	 */
	private static final String ISO_DATE_FORMAT;

	/**
	 * The ETag format.
	 */
	private static final String ETAG_FORMAT;

	/**
	 * The time zone
	 */
	protected static final TimeZone TIME_ZONE;

	/**
	 * Constructor.
	 */
	public PropfindMsgHandler() {
	}

	/**
	 * Registers this handler for PropfindMsg messages with the session.
	 */
	public void handle(SourceEvent source) {
		// The event source is the session that this handler attaches itself to.
		Session session = source.getSource();
		// Stores the PropfindMsg class under the option key held in strings[6], before the binding
		// is made.
		session.setOption(strings[6], PropfindMsg.class);
		// After binding, the session routes PropfindMsg messages to handle(PropfindMsg) on this
		// instance.
		session.bind(PropfindMsg.class, this);
	}

	/**
	 * Handles a PropfindMsg message.
	 */
	@Override
    public void handle(PropfindMsg message) {
		HttpServletRequest request = message.getRequest();
		HttpServletResponse response = message.getResponse();

		try {
			// getRelativePath always goes through its final normalising step, so a missing path
			// arrives here as the empty string.
			String path = getRelativePath(request);
			String uplevel = null;
			Session session = message.getSession();
			// A path that does not resolve to an existing file skips all XML output and gets a 500
			// response.
			if (resolvePath(path, session).exists()) {
				// Recomputed from the same request, so it holds the same value as path. It is
				// passed to the permission check in its raw form, not trimmed.
				uplevel = getRelativePath(request);
				// The trimmed form is used for listings, hrefs and property lookups.
				String source = getCleanPath(path);

				// 207 is Multi-Status. It is set together with the content type before getWriter
				// so the status and headers are in place before any body text is written.
				response.setStatus(207);
				// Under the servlet API, a content type set after getWriter would no longer change
				// the writer's character encoding, so this call must come first.
				response.setContentType(strings[0]);

				XMLWriter generatedXML = new XMLWriter(response.getWriter());
				generatedXML.writeXMLHeader();
				// In this file, writeElement mode 0 is always paired with a later mode 1 for the
				// same name, and mode 2 is used alone for a self-contained element.
				generatedXML.writeElement(null, strings[1], 0);

				Depth depth = getDepth(request);

				// Depth 0 describes only the requested resource. Any other depth lists the entries
				// of the directory instead.
				if (depth.getValue() == 0) {
					// Can throw SecurityException when the parent denies subdirectory browsing;
					// the catch below turns it into 403 before any response element is written.
					checkParentPermissionsPath(uplevel, getVFS(session));
					// A null FileInfo makes loadFileData look the file up in the VFS rather than
					// use listing data.
					parseProperties(request, generatedXML, source, FIND_ALL_PROP, null, null, session);
					if (devMode) {
						recursiveParseProperties(source, request, generatedXML, FIND_ALL_PROP, null, depth.getValue(),
								null, session);
					}
				} else {
					// Only the listed entries get response elements on this path; the requested
					// collection itself gets none.
					recursiveParseProperties(source, request, generatedXML, FIND_ALL_PROP, null, depth.getValue(),
							null, session);
				}

				// Closes the element opened with strings[1] using the MULTISTATUS_ELEMENT name;
				// the XML is well formed only if these two hold the same value.
				generatedXML.writeElement(null, MULTISTATUS_ELEMENT, 1);
				generatedXML.sendData();
			} else {
				sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (SecurityException e) {
			// Raised by checkParentPermissionsPath when browsing is not allowed.
			sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (PermissionException e) {
			sendError(response, HttpServletResponse.SC_FORBIDDEN);
		} catch (Throwable e) {
			// Catches everything else, including IOException and FileException from the VFS, and
			// answers 500.
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// Runs on every outcome, error paths included, so the session always sees the message
			// as handled.
			message.setHandled();
		}
	}

	/**
	 * Return the relative path associated with this servlet.
	 */
	protected String getRelativePath(HttpServletRequest request) {
		String path = null;

		// When attribute strings[12] is present, the path comes from attribute strings[11], or
		// from strings[10] when that is absent.
		if (request.getAttribute(strings[12]) != null) {
			path = (String) request.getAttribute(strings[11]);
			if (path == null) {
				path = (String) request.getAttribute(strings[10]);
				// In devMode, the path info and then the URI-derived path replace the strings[10]
				// value.
				if (devMode) {
					path = request.getPathInfo();
					if (path == null) {
						path = getServletPath(request);
					}
				}
			}
		} else {
			// Without the strings[12] attribute, the path info is used, and the URI-derived path
			// only when the path info is null.
			path = request.getPathInfo();
			if (path == null) {
				path = getServletPath(request);
			}
		}

		// Any value that StringTools.isValidString rejects becomes the empty string, so callers
		// never see such a value.
		if (!StringTools.isValidString(path)) {
			path = "";
		}

		return path;
	}

	/**
	 * Finds the servlet path.
	 *
	 * @param request the HttpServletRequest instance.
	 * @return the servlet path.
	 */
	private String getServletPath(HttpServletRequest request) {
		// getRequestURI includes the context path and excludes the query string.
		String servletPath = request.getRequestURI();
		if (StringTools.isValidString(servletPath)) {
			// Lowercased before comparing, so any remainder returned is lowercased too.
			servletPath = servletPath.toLowerCase();
			// A URI equal to the mapping yields the empty string. Outside devMode it returns at
			// once; in devMode it still passes through the prefix check below.
			if (servletPath.equals(SERVLET_MAPPING)) {
				servletPath = "";
				if (!devMode) {
					return servletPath;
				}
			}

			// Strips the mapping prefix, so the mapping followed by a/b yields a/b. A URI that
			// does not start with the mapping is returned whole, only lowercased.
			if (servletPath.startsWith(SERVLET_MAPPING)) {
				servletPath = servletPath.substring(SERVLET_MAPPING.length());
			}
		}

		return servletPath;
	}

	/**
	 * Return a clean path.
	 */
	private String getCleanPath(String path) {
		String cleanPath = path;

		// When the path ends with the suffix literal, exactly one trailing character is removed,
		// whatever the literal's length.
		if (cleanPath.endsWith("")) {
			// The length check keeps a one-char path unchanged. A five-char path that matches
			// loses its last char and becomes four chars.
			if (cleanPath.length() > 1) {
				cleanPath = cleanPath.substring(0, cleanPath.length() - 1);
			}
		}

		return cleanPath;
	}

	/**
	 * Returns the etag for a resource.
	 *
	 * @param resourcePath the resource path.
	 * @param resourceLength the resource length.
	 * @param resourceModificationDate the resource modification time.
	 * @return the etag.
	 */
	private String getETag(String resourcePath, String resourceLength, String resourceModificationDate)
			throws IOException {
		// Built from the strings[9] prefix, the length string, a literal, the formatted
		// modification date and a closing literal. With length "120" and date D, the result is
		// prefix + "120" + literal + D + literal. A folder from the VFS branch contributes an
		// empty length part.
		return new StringBuffer().append(strings[9]).append(resourceLength).append("")
				.append(resourceModificationDate).append("").toString();
	}

	/**
	 * Loads data.
	 *
	 * @param resourcePath the resource path.
	 * @param fileInfo the file info object.
	 * @param session the Session instance.
	 * @return an array containing the resource creation date, whether the
	 *         resource is a folder, the resource modification time and the
	 *         resource length, in this order.
	 * @throws IOException if an I/O error occurs.
	 */
	private Object[] loadFileData(String resourcePath, FileInfo fileInfo, Session session) throws IOException,
			HandleException, FileException {
		// Slots: 0 creation date string, 1 Boolean folder flag, 2 last-modified string, 3 length
		// string. parseProperties casts them in this order.
		Object[] data = new Object[4];

		String creationDate = null;
		String lastModifiedHTTP = null;
		String lastModified = null;
		boolean isFolder = false;
		String contentLength = null;

		// Listing entries already carry their metadata, so the VFS lookup in the else branch only
		// happens for the depth-0 case.
		if (fileInfo != null) {
			// Both dates come from the modification time. The creation date is that same instant
			// in the ISO pattern.
			long time = fileInfo.getModificationTime();
			creationDate = getDate(time, ISO_DATE_FORMAT);
			// A FileInfo type of 'd' marks a folder.
			isFolder = (fileInfo.getType() == 'd');
			lastModifiedHTTP = getDate(time, HTTP_DATE_FORMAT);
			// In this branch folders also get a numeric length, unlike the VFS branch below.
			contentLength = String.valueOf(fileInfo.getLength());
		} else {
			VirtualFileSystem vfs = getVFS(session);
			// Resolved against the session VFS's current root.
			VirtualFile selectedFile = vfs.getFile(resourcePath);

			isFolder = selectedFile.isDirectory();
			// Folders from the VFS get an empty length string, and files get their byte length.
			if (!isFolder) {
				contentLength = String.valueOf(selectedFile.getLength());
			} else {
				contentLength = "";
			}

			long time = selectedFile.getModificationTime();
			creationDate = getDate(time, ISO_DATE_FORMAT);
			lastModifiedHTTP = getDate(time, HTTP_DATE_FORMAT);
		}

		// The last-modified value written in responses is the HTTP-pattern string.
		lastModified = lastModifiedHTTP;

		data[0] = creationDate;
		data[1] = Boolean.valueOf(isFolder);
		data[2] = lastModified;
		data[3] = contentLength;

		return data;
	}

	/**
	 * Writes the response element with the properties of the given resource.
	 */
	private void parseProperties(HttpServletRequest req, XMLWriter generatedXML, String path, int type,
			Vector properties, FileInfo fileInfo, Session session) throws IOException, HandleException, FileException {

		// The four values are unpacked in the slot order documented on loadFileData.
		Object[] fileData = loadFileData(path, fileInfo, session);

		String creationDate = (String) fileData[0];
		boolean isFolder = ((Boolean) fileData[1]).booleanValue();
		String lastModified = (String) fileData[2];
		String contentLength = (String) fileData[3];

		generatedXML.writeElement(null, RESPONSE_ELEMENT, 0);
		// The 200 status line is built once and reused by every successful propstat of this
		// response.
		String status = new StringBuffer().append(strings[4]).append(Status.getStatusText(HttpServletResponse.SC_OK))
				.toString();

		// Generating href element
		generatedXML.writeElement(null, HREF_ELEMENT, 0);

		// The href repeats the mapping prefix that getServletPath stripped, followed by the
		// resource path, and is URL-encoded before being written.
		String href = new StringBuffer().append(SERVLET_MAPPING).append(path).toString();
		generatedXML.writeText(new URLEncoder().encode(href));

		generatedXML.writeElement(null, HREF_ELEMENT, 1);

		// Used only as the display name value in the by-property case.
		String resourceName = PathUtils.getName(path);

		// Outside devMode, each of the first two cases closes the response and breaks. In devMode,
		// control falls into the next case, and FIND_BY_PROPERTY then reads the properties vector.
		switch (type) {
		case FIND_ALL_PROP:

			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
			generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);

			// Every resource gets a creation date in this case.
			generatedXML.writeProperty(null, CREATION_DATE_PROP, creationDate);

			// A folder gets its last-modified value and a resource type element holding an empty
			// collection element.
			if (isFolder) {
				generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
				generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 0);
				generatedXML.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
				generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 1);
			}
			// A file gets its last-modified value, length, MIME type from the servlet context
			// (omitted when null), an ETag and an empty resource type element.
			if (!isFolder || devMode) {
				generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
				generatedXML.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
				String contentType = req.getSession().getServletContext().getMimeType(path);
				if (contentType != null) {
					generatedXML.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
				}
				generatedXML.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModified));
				generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
			}

			// The strings[2] property is always written with an empty value.
			generatedXML.writeProperty(null, strings[2], "");

			generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
			generatedXML.writeElement(null, STATUS_ELEMENT, 0);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, STATUS_ELEMENT, 1);
			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);

			if (!devMode) {
				generatedXML.writeElement(null, RESPONSE_ELEMENT, 1);
				break;
			}

		// Writes empty elements naming each property without values. The five content and date
		// names are listed for files only.
		case FIND_PROPERTY_NAMES:

			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
			generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);

			generatedXML.writeElement(null, CREATION_DATE_PROP, 2);
			generatedXML.writeElement(null, DISPLAY_NAME_PROP, 2);
			if (!isFolder) {
				generatedXML.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
				generatedXML.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
				generatedXML.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
				generatedXML.writeElement(null, GET_ETAG_PROP, 2);
				generatedXML.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
			}
			generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
			generatedXML.writeElement(null, strings[2], 2);
			generatedXML.writeElement(null, strings[5], 2);

			generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
			generatedXML.writeElement(null, STATUS_ELEMENT, 0);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, STATUS_ELEMENT, 1);
			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);

			if (!devMode) {
				generatedXML.writeElement(null, RESPONSE_ELEMENT, 1);
				break;
			}

		// Requested names that can be answered go into a 200 propstat, and the others are
		// collected for a second propstat.
		case FIND_BY_PROPERTY:

			Vector propertiesNotFound = new Vector();

			// Parse the list of properties
			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
			generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);

			// This case reads the vector, so a caller choosing it must supply a non-null
			// properties list.
			Enumeration properiesEnumeration = properties.elements();

			while (properiesEnumeration.hasMoreElements()) {

				String property = (String) properiesEnumeration.nextElement();

				if (property.equals(CREATION_DATE_PROP)) {
					generatedXML.writeProperty(null, CREATION_DATE_PROP, creationDate);
					if (!devMode) {
						continue;
					}
				}
				if (property.equals(DISPLAY_NAME_PROP)) {
					generatedXML.writeElement(null, DISPLAY_NAME_PROP, 0);
					generatedXML.writeData(resourceName);
					generatedXML.writeElement(null, DISPLAY_NAME_PROP, 1);
					if (!devMode) {
						continue;
					}
				}
				// Content language, length, type, ETag and last modified count as missing for
				// folders and go into the not-found list.
				if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
					if (isFolder) {
						propertiesNotFound.addElement(property);
						if (!devMode) {
							continue;
						}
					}
					// For files, content language is written as an empty element because no value
					// is held for it.
					generatedXML.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
					if (!devMode) {
						continue;
					}
				}
				if (property.equals(GET_CONTENT_LENGTH_PROP)) {
					if (isFolder) {
						propertiesNotFound.addElement(property);
						if (!devMode) {
							continue;
						}
					}
					generatedXML.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
					if (!devMode) {
						continue;
					}
				}
				if (property.equals(GET_CONTENT_TYPE_PROP)) {
					if (isFolder) {
						propertiesNotFound.addElement(property);
						if (!devMode) {
							continue;
						}
					}
					generatedXML.writeProperty(null, GET_CONTENT_TYPE_PROP, req.getSession().getServletContext()
							.getMimeType(path));
					if (!devMode) {
						continue;
					}
				}
				if (property.equals(GET_ETAG_PROP)) {
					if (isFolder) {
						propertiesNotFound.addElement(property);
						if (!devMode) {
							continue;
						}
					}
					generatedXML.writeProperty(null, GET_ETAG_PROP, getETag(path, contentLength, lastModified));
					if (!devMode) {
						continue;
					}
				}
				if (property.equals(GET_LAST_MODIFIED_PROP)) {
					if (isFolder) {
						propertiesNotFound.addElement(property);
						if (!devMode) {
							continue;
						}
					}
					generatedXML.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModified);
					if (!devMode) {
						continue;
					}
				}
				// For a folder, the resource type holds a collection element. For a file it is
				// written empty.
				if (property.equals(RESOURCE_TYPE_PROP)) {
					if (isFolder) {
						generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 0);
						generatedXML.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
						generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 1);
						if (!devMode) {
							continue;
						}
					}
					generatedXML.writeElement(null, RESOURCE_TYPE_PROP, 2);
					if (!devMode) {
						continue;
					}
				}
				// A name matching no known property is reported as not found. The strings[2] name
				// is written with an empty value.
				if (!property.equals(strings[2])) {
					propertiesNotFound.addElement(property);
				} else {
					generatedXML.writeProperty(null, strings[2], "");
					if (devMode) {
						propertiesNotFound.addElement(property);
					}
				}
				if (devMode) {
					break;
				}
			}

			generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
			generatedXML.writeElement(null, STATUS_ELEMENT, 0);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, STATUS_ELEMENT, 1);
			generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);

			Enumeration propertiesNotFoundEnumeration = propertiesNotFound.elements();

			// The second propstat appears only when something was missing. For example, asking a
			// file for the creation date plus an unknown name X gives a 200 propstat with the
			// creation date and a second propstat listing X.
			if (propertiesNotFoundEnumeration.hasMoreElements()) {

				// The strings[3] prefix followed by the 404 status text.
				status = new StringBuffer().append(strings[3])
						.append(Status.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();

				generatedXML.writeElement(null, PROPSTAT_ELEMENT, 0);
				generatedXML.writeElement(null, PROPERTY_ELEMENT, 0);

				while (propertiesNotFoundEnumeration.hasMoreElements()) {

					generatedXML.writeElement(null, (String) propertiesNotFoundEnumeration.nextElement(), 2);
					if (devMode) {
						break;
					}
				}

				generatedXML.writeElement(null, PROPERTY_ELEMENT, 1);
				generatedXML.writeElement(null, STATUS_ELEMENT, 0);
				generatedXML.writeText(status);
				generatedXML.writeElement(null, STATUS_ELEMENT, 1);

				generatedXML.writeElement(null, PROPSTAT_ELEMENT, 1);
			}

			generatedXML.writeElement(null, RESPONSE_ELEMENT, 1);

			break;

		default:
			// An unrecognised type value leaves the response with only its href before it is
			// closed.
			generatedXML.writeElement(null, RESPONSE_ELEMENT, 1);
			break;
		}
	}

	/**
	 * Writes the properties of the elements of the specified collection.
	 */
	private void recursiveParseProperties(String path, HttpServletRequest req, XMLWriter generatedXML, int type,
			Vector properties, int depth, FileInfo fileInfo, Session session) throws IOException, HandleException,
			PermissionException, FileException {

		// Stops at once when the path ends with the suffix literal or when depth is zero or less,
		// so a depth-0 call writes nothing.
		if (path.endsWith("") || depth <= 0) {
			return;
		}

		// A null listing writes nothing.
		FileInfo[] fileInfos = getDirListing(path, session, req);
		if (fileInfos != null && depth > 0) {
			// Ensures the suffix literal sits between the directory path and each entry name
			// concatenated below.
			if (!path.endsWith("")) {
				path = new StringBuffer().append(path).append("").toString();
			}

			// Entries are passed to parseProperties, not back into this method, so only direct
			// children appear whatever depth above 0 was requested.
			for (int i = 0, length = fileInfos.length; i < length; ++i) {
				FileInfo dirElement = fileInfos[i];
				String name = dirElement.getName();
				String pathElement = new StringBuffer().append(path).append(name).toString();

				// Entries whose built path ends with the suffix literal are skipped.
				if (!pathElement.endsWith("")) {
					// The entry's FileInfo is passed on, so loadFileData uses listing data and
					// does no VFS lookup.
					parseProperties(req, generatedXML, pathElement, type, properties, dirElement, session);
				}
				if (devMode) {
					break;
				}
			}
		}
	}

	/**
	 * Returns the formatted string of the creation time.
	 *
	 * @param time the creation time.
	 * @param format the format string.
	 * @return a formatted string of the creation time.
	 */
	private String getDate(long time, String format) {
		return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(time));
	}

	/**
	 * Checks that the subdirectories of a path can be browsed.
	 *
	 * @param resourcePath the resource path.
	 * @param vfs the <code>VirtualFileSystem</code> instance.
	 * @throws IOException if an I/O error occurs.
	 * @throws FileException if an error occurs.
	 */
	public void checkParentPermissionsPath(String resourcePath, VirtualFileSystem vfs) throws IOException, FileException {
		// Paths rejected by StringTools.isValidString are not checked at all.
		if (!StringTools.isValidString(resourcePath)) {
			return;
		}

		// An empty value here tells the finally block that there is no root to restore.
		String originalRootPath = "";
		try {
			// Sets Root to the parent directory.
			int lastSlash = resourcePath.lastIndexOf("");
			if (lastSlash != -1) {
				String rootPath = resourcePath.substring(0, lastSlash + 1);
				originalRootPath = vfs.getRoot().getPath();
				// When the parent is already the root, nothing changes and the saved path is
				// cleared, so finally leaves the root alone.
				if (!rootPath.equals(originalRootPath)) {
					VirtualFile parentDirectory = vfs.getFile(rootPath);
					// Changes shared VFS state. Everything after this point runs inside the try,
					// so the finally block puts the previous root back even when a check throws.
					vfs.setRoot(parentDirectory);

					if (devMode) {
						originalRootPath = "";
					}
				} else {
					originalRootPath = "";
				}
			}
			// Determine if the resource exists.
			VirtualFile targetFile = vfs.getFile(resourcePath);
			if (targetFile == null) {
				// handle turns this exception into a 500 response.
				throw new IOException(strings[8]);
			}

			// Gets the parent directory.
			VirtualFile parentDir = vfs.getFile(PathUtils.getParentPath(targetFile.getInternalPath()));
			// When the parent resolves to the target itself, no browsing check is made.
			if (parentDir != null && !parentDir.hasSamePath(targetFile)) {
				// Checks that it has subdirectories browsing permission.
				if (!parentDir.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
					// handle turns this exception into a 403 response.
					throw new SecurityException();
				}
			}
		} finally {
			// Restore the previous root.
			if (!originalRootPath.equals("")) {
				VirtualFile originalRoot = vfs.getFile(originalRootPath);
				vfs.setRoot(originalRoot);
			}
		}
	}

	/**
	 * Copies the literal's chars and, for a one-char literal only, applies the extra XOR with 27
	 * done in the inline blocks.
	 */
	private static char[] seedChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 27;
		}

		return c;
	}

	/**
	 * Changes the given array in place with the same five-position key (96, 110, 36, 71, 27) and
	 * returns the interned result, matching the inline blocks of the static initializer.
	 */
	private static String decodeChars(char[] chars) {
		for (int i = 0, len = chars.length; i < len; ++i) {
			chars[i] ^= i % 5 == 0 ? 96 : i % 5 == 1 ? 110 : i % 5 == 2 ? 36 : i % 5 == 3 ? 71 : 27;
		}

		return new String(chars).intern();
	}

}
