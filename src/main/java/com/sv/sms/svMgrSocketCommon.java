/*
 * Defines the framing and the shared vocabulary for an XML-over-stream protocol, where every
 * packet is a 10-byte header followed by an XML payload. writePacket encodes the text and asks
 * createPacketHeader for a header. That header carries the marker "SVCS", three request bytes and
 * a three-byte big-endian payload length built by intToByteArray; writePacket then writes header
 * and payload in that order. parsePktHeader undoes this on the reading side: it checks the marker
 * and returns the announced length, so the caller knows how many payload bytes follow. The
 * remaining members are element names, request names with numeric IDs and a camera-control enum.
 * Every field is public static and non-final, so one assignment changes it for every user in the
 * process.
 */
package com.sv.sms;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;




public class svMgrSocketCommon {
		
	public static boolean 	SV_SMS_SHOW_POWERED_BY = false;
	public static String  SV_SMS_VERSION_DISPLAY 							= "13.11.25.01";// Which version of software to display	
	public static String  SV_SMS_VERSION_COMPARE_STRING 					= "MobileClient-02-00-01";

	public static String  SV_SMS_COMPANY_NAME							=	"";
	public static String  SV_SMS_COMPANY_WEBSITE						=	""; 
	
	public static int SVS_SMS_COMMUNICATION_XML_MAX_ALARM_EVENTS = 1000;
	
	/**
	 * createPacketHeader and parsePktHeader place the start marker at bytes 0 to 3, the request
	 * bytes at 4 to 6 and the payload length at 7 to 9.
	 */
	public static int SV_SMS_COMMUNICATION_BYTES_START_LENGTH 		= 4;
	public static int SV_SMS_COMMUNICATION_REQUEST_BYTE_LENGTH 		= 3;// Maximum of 16 million?
	/**
	 * Both header methods step past the request bytes by this value rather than by the request
	 * length, so the two must stay equal (both 3) for the length field to land at byte 7.
	 */
	public static int SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH 		= 3;
	/**
	 * Evaluated once at class initialization, giving 4 + 3 + 3 = 10; reassigning the three part
	 * lengths later does not change it, and createPacketHeader sizes its array from this value.
	 */
	public static int SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH 		= SV_SMS_COMMUNICATION_BYTES_START_LENGTH + SV_SMS_COMMUNICATION_REQUEST_BYTE_LENGTH +
																			SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH;												

	/**
	 * Must have at least four characters: createPacketHeader copies exactly indices 0 to 3 and
	 * parsePktHeader compares the first four bytes, so a shorter string throws and a longer one is
	 * cut to four. Each char is cast to byte, keeping only its low 8 bits, which leaves these
	 * ASCII letters unchanged.
	 */
	public static String SV_SMS_COMMUNICATION_BYTES_START_CHARS 		= "SVCS";
	public static int SV_SMS_COMMUNICATION_NUMBER_PORT_START1 		= 5500;
	public static int SV_SMS_COMMUNICATION_XML_BUFFER_LEN 			= 512;
	// Communication Tag Related Constants/
	// Basic /basic response/request
	public static String SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST 	= "svRequest";
	/**
	 * XML element names are case-sensitive, so each of these values must match the spelling in the
	 * exchanged documents character for character.
	 */
	public static String SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE 	= "svResponse";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID   	= "svRequestID";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA 	= "svRequestData";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_PARAM 	= "svRequestParam";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_ID 	= "svResponseID";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE = "svReturnCode";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION = "svDescription";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA 		= "svResponseData";
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_SITE_NAME = "svSiteName";	
	public static String SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_NO_OF_SUPPORTED_CAMERAS 				= "svNumberOfSupportedCameras";		
	// Alarm related
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_CHANNEL_ID 	= "svAlarmChannelID"; 
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_VIDEO_CHANNEL_ID = "svAlarmVideoChannelID";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_NAME 			= "svAlarmName"; 
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_TIME_STAMP 	= "svAlarmTimestamp";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_OTHER_INFO 	= "svAlarmOtherInformation";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_OTHER_INFO_2   = "svAlarmOtherInformation2";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_1 		= "svAlarmSecondaryVideoChannel1";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_2 		= "svAlarmSecondaryVideoChannel2";
	public static String SV_SMS_COMMUNICATION_XML_TAG_ALARM_SEC_VCH_3 		= "svAlarmSecondaryVideoChannel3";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TIME_START = "svStartTimestamp";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TIME_END = "svEndTimestamp";
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEARCH_ALARM_TYPE 	= "svAlarmType";
	// video channel Tag
	public static String SV_SMS_COMMUNICATION_XML_TAG_CHANNEL_ID 			= "svChannelID";
	// Get Sequence Details tags
	public static String SV_SMS_COMMUNICATION_XML_TAG_SEQUENSE_ID 		= "svSequenceID";
	// Video Channel paramter tags
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS 			= "svChannelParams";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_NAME 		= "svChannelParamName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_TYPE 		= "svChannelParamType";
	public static String SV_SMS_COMMUNICATION_XML_TAG_REQUEST_VC_PARAMS_VALUE 	= "svChannelParamValue";
	// Notifications Related
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS 	= "setalarmnotifications";
	/**
	 * Request names that have a numeric ID sit beside it; across the class the IDs 1 to 10 are all
	 * distinct.
	 */
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_NOTIFICATIONS_ID 	= 1;
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_LIVE_SETTINGS_NOTIFICATION 	= "getlivenotifications";
	public static int SV_SMS_COMMUNICATION_XML_REQUEST_LIVE_SETTINGS_NOTIFICATIONS_ID 	= 5; 
	// Alarm Ack
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_ALARM_ACK 			= "alarmack";
	

			// Other Commands
	public static String SV_SMS_COMMUNICATION_XML_PING_TO_SERVER 				= "pingServer";
	// To get the OEM Branding Info
	public static String SV_SMS_COMMUNICATION_XML_GET_OEM_BRANDING_INFO 		= "getOEMBrandingInfo";
	
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_ROOT 					= "svOEMBrandingInfoResponse";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_PRODUCT_NAME 			= "svOEMBrandingInfoProductName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_COMPANY_NAME 			= "svOEMBrandingInfoCompanyName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_CONTACT_NUM 			= "svOEMBrandingInfoContactNumber";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_WEBSITE 				= "svOEMBrandingInfoWebSite";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_LICENSE_EMAIL_ADDR 		= "svOEMBrandingInfoLicenseEmailAddr";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_TECHSUPPORT_EMAIL_ADDR = "svOEMBrandingInfoTechSupportEmailAddr";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_USE_V5_LICENSE_LIB 		= "svOEMBrandingInfoUseV5LicenseLib";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_DO_NOT_SHOW_POWERED_BY 	= "svOEMBrandingInfoDoNotShowPoweredBy";
	public static String SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_UI_CUSTIMIZATION_TYPE 	= "svOEMBrandingInfoUICustomizationType";
		

	
	// Authentication
	public static String SV_SMS_COMMUNICATION_XML_TAG_USER_NAME = "UserName";
	public static String SV_SMS_COMMUNICATION_XML_TAG_PASSWORD = "Password";
	public static String SV_SMS_COMMUNICATION_XML_TAG_PRIVILIGE_NAME = "Privilege";
	public static String SV_SMS_COMMUNICATION_XML_REQUEST_VALIDATE_USER="validateuser";
	
	// Smartphone client privilege
	public static String SV_SMS_SMARTPHONE_CLIENT_PREVILEGE="Smartphone Client";
	
	
	//User Privilege
	public static String SV_SMS_COMMUNICATION_XML_TAG_NEW_PASSWORD = "NewPassword";
	// Add and Remove 
	public static String SV_SMS_COMMUNICATION_XML_TAG_USER_NAME_UPDATED = "UpdatedUserName";

	
	// Video Analytics XML tags
	public static String SV_SMS_COMMUNICATION_XML_TAG_VIDEO_PROPERTY_CHANGES_ID = "svVideoPropertyChanges";
	public static String SV_SMS_COMMUNICATION_XML_TAG_VIDEO_PROPERTY_CHANGES_DETAILS = "svVideoPropertyChangesDetails";
	
	
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUPS = "CameraGroups";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP = "CameraGroup";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_NAME = "CameraGroupName";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_DESC = "CameraGroupDescription";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_VIDEO_CHANNELS = "CameraGroupVideoChannels";
	public static String SV_SMS_CAMERA_GROUPS_DATA_CAMERA_GROUP_VIDEO_CHANNEL_ID = "CameraGroupVideoChannelID";

	/**
	 * The trailing numbers equal each constant's ordinal(), counting eVSCCameraControlPTZSupport
	 * as 0 and eVSCCameraControlMoveHome as 6; adding a constant anywhere but the end, or
	 * reordering, shifts the ordinal of every later constant.
	 */
	public static enum eVSCCameraControl 
	{
		eVSCCameraControlPTZSupport,
		eVSCCameraControlImageProperties,
		eVSCCameraControlMoveL,
		eVSCCameraControlMoveR,
		eVSCCameraControlMoveU,
		eVSCCameraControlMoveD,
		eVSCCameraControlMoveHome,

		eVSCCameraControlMoveLU, //7
		eVSCCameraControlMoveLD, //8
		eVSCCameraControlMoveRU, //9
		eVSCCameraControlMoveRD, //10

		eVSCCameraControlZoomIn, //11
		eVSCCameraControlZoomOut, //12
		eVSCCameraControlFocusNear, //13
		eVSCCameraControlFocusFar, //14
		eVSCCameraControlIrisOpen, //15
		eVSCCameraControlIrisClose, //16
		eVSCCameraControlAdjustBrightness, //17
		eVSCCameraControlAdjustContrast, //18
		eVSCCameraControlAdjustSaturation, //19
		eVSCCameraControlAdjustSharpness, //20
		eVSCCameraControlAdjustColor, //21
		eVSCCameraControlAdjustHue, //22
		eVSCCameraControlPresetsAndTours, //23
		eVSCCameraControlPTZAutoScan, //24
		eVSCCameraControlPTZRotate180, //25
		eVSCCameraControlPTZStop,     //26
		eVSCCameraControlPTZSpeedConfigurable,     //27
		eVSCCameraControlZoomInSingleStep, //28
		eVSCCameraControlZoomOutSingleStep, // 29
		eVSCCameraControlAutoZoom, // 30
		
	};

	/**
	 * getTextContent() joins the text of the element and all its descendants, so nested markup
	 * yields all inner text, not only the direct text; a null element raises NullPointerException.
	 */
	public static String getCharacterDataFromElement(Element e) {
		return e.getTextContent();
	}


	/**
	 * Builds a fresh 10-byte header. When data is not null it supplies the three request bytes and
	 * must have at least three chars, each keeping only its low 8 bits; with null data those bytes
	 * stay 0. payLoadLength is written big-endian in three bytes, so only its low 24 bits survive:
	 * 512 gives 0x00 0x02 0x00 at bytes 7 to 9, and 16777216 would be written as all zeros.
	 */
	public static byte[] createPacketHeader(char data[], int payLoadLength)
	{
		byte pktHeader[] = new byte[SV_SMS_COMMUNICATION_PACKET_HEADER_LENGTH];

		// The catch exists because Writer.write(String) declares IOException; a CharArrayWriter
		// only writes to memory and does not throw it.
		try 
		{
			CharArrayWriter charWriter = new CharArrayWriter();		

			// 1) Frame start bytes
			charWriter.write(SV_SMS_COMMUNICATION_BYTES_START_CHARS);	
			char startCharArray[] = charWriter.toCharArray();

			pktHeader[0] = (byte) startCharArray[0];
			pktHeader[1] = (byte) startCharArray[1];
			pktHeader[2] = (byte) startCharArray[2];
			pktHeader[3] = (byte) startCharArray[3];

			int pktHeaderIndex = SV_SMS_COMMUNICATION_BYTES_START_LENGTH;

			// 2) Req / Response bytes
			pktHeader[pktHeaderIndex]   = 0;
			pktHeader[pktHeaderIndex+1] = 0;
			pktHeader[pktHeaderIndex+2] = 0;
			

			if(data!= null)
			{
				pktHeader[pktHeaderIndex] 	= (byte) data[0];
				pktHeader[pktHeaderIndex+1] = (byte) data[1];
				pktHeader[pktHeaderIndex+2] = (byte) data[2];			
			}
			// Skips the request bytes using the reserved length (3), moving the index from 4 to 7,
			// where the length field starts.
			pktHeaderIndex = pktHeaderIndex + SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH;

			// 3) Payload length
			byte itemDataLen[] = intToByteArray(payLoadLength);		
			pktHeader[pktHeaderIndex] 	= itemDataLen[0];
			pktHeader[pktHeaderIndex+1] = itemDataLen[1];
			pktHeader[pktHeaderIndex+2] = itemDataLen[2];

		} 
		catch (IOException e1) 
		{
		}

		return (pktHeader);
	}

	/**
	 * Sends one packet: the header, which announces the length of the encoded xml, then that xml
	 * whole.
	 */
	public static void writePacket(OutputStream out, String xml) throws IOException
	{
		// getBytes() uses the platform default charset, and the header counts encoded bytes rather
		// than chars, which can exceed xml.length() for non-ASCII text under a multi-byte charset.
		// A null xml throws NullPointerException before anything is written.
		byte[] payload = xml.getBytes();
		// The header goes first so the reader learns the payload length from the first 10 bytes;
		// passing null leaves request bytes 4 to 6 at zero. Payloads of 16777216 bytes or more
		// cannot be represented in the three-byte field.
		out.write(createPacketHeader(null, payload.length));
		out.write(payload);
	}

	/**
	 * Returns the payload length announced by a header, or -1 when the first four bytes are not
	 * the start marker. pktData must hold at least 10 bytes, and bytes 4 to 6 are not read. Bytes
	 * 7 to 9 are read big-endian, giving 0 to 16777215: 0x00 0x02 0x00 yields 512, matching
	 * createPacketHeader(null, 512).
	 */
	public static int parsePktHeader(byte[] pktData) 
	{
		int pktSize = 0;

		CharArrayWriter charWriter = new CharArrayWriter();		

		try 
		{
			charWriter.write(SV_SMS_COMMUNICATION_BYTES_START_CHARS);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}

		char startCharArray[] = charWriter.toCharArray();

		// Check for start of packet
		{
			for (int index = 0; index < SV_SMS_COMMUNICATION_BYTES_START_LENGTH; index++) 
			{
				// Casting a byte to char sign-extends it, so a negative byte becomes 0xFFxx, which
				// never equals an ASCII marker char; any non-ASCII byte therefore fails the check.
				if ((char) pktData[index] != startCharArray[index] ) {
					return -1;
				}
			}
		}

		// Calculate index of data length
		int pktHeaderIndex = SV_SMS_COMMUNICATION_BYTES_START_LENGTH;
		// As in createPacketHeader, the index jumps from 4 to 7 using the reserved length,
		// skipping the request bytes.
		pktHeaderIndex = pktHeaderIndex + SV_SMS_COMMUNICATION_RESERVED_BYTE_LENGTH;

		// Masking with 0xff before shifting stops a byte such as 0x80 from sign-extending; without
		// it, 0x00 0x00 0x80 would read as -128 instead of 128.
		pktSize = ((pktData[pktHeaderIndex] & 0xff) << 16) +
				((pktData[pktHeaderIndex + 1] & 0xff) << 8) +
				(pktData[pktHeaderIndex + 2] & 0xff);

		return pktSize;
	}


	/**
	 * Reads b[0] as the lowest byte and b[2] as the highest, the reverse of the order
	 * intToByteArray writes. Its output for 1, {0, 0, 1}, therefore reads back here as 65536. Only
	 * the first three entries are used, and a shorter array throws.
	 */
	public static final int byteArrayToInt(byte [] b) 
	{
		return ((b[2] & 0xFF) << 16) + ((b[1] & 0xFF) << 8) + (b[0] & 0xFF);
	
	}

	/**
	 * Returns the low 24 bits of value as three bytes, highest first: 70000 (0x011170) gives
	 * {0x01, 0x11, 0x70}. Higher bits are dropped, so -1 gives {0xFF, 0xFF, 0xFF}, which
	 * parsePktHeader reads back as 16777215.
	 */
	public static final byte[] intToByteArray(int value) {
		return new byte[] 
				{
				(byte) (value >>> 16),
				(byte) (value >>> 8),
				(byte) value};
			}
	
	
			/**
			 * "getlivevideochannel" is a prefix of "getlivevideochannel2", so only an exact
			 * equality comparison tells these two requests apart.
			 */
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_ID  	= 2;
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL  	= "getlivevideochannel";

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES  	= "getMediumResolutionLiveVideo";
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_MED_RES_ID  	= 10;

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES  	= "getLowResolutionLiveVideo";
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_LOW_RES_ID  	= 9;

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_2  	= "getlivevideochannel2";
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_LIVE_VIDEO_CHANNEL_ID_2 	= 8;

			public static int SV_SMS_COMMUNICATION_XML_REQUEST_OPEN_ARCHIVE_CHANNEL_ID = 3;
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_OPEN_ARCHIVE_CHANNEL = "openarchiveChannel";
			
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_CONNECT_ARCHIVE_CHANNEL_ID 	= 4;
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_CONNECT_ARCHIVE_CHANNEL	= "connectarchivechannel";
			
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_DISCONNECT_ARCHIVE_CHANNEL_ID 	= 6;
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_DISCONNECT_ARCHIVE_CHANNEL	= "disconnectarchivechannel";
			
			public static int SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_LOCAL_TIME_ID = 7;
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_LOCAL_TIME = "getserverlocaltimestamp";
			
			public static String SV_SMS_COMMUNICATION_XML_GET_ALARM_IMAGE = "getAlarmImage";
			public static String SV_SMS_XML_NODE_VC = "VideoChannels";
			public static String SV_SMS_XML_NODE_VC_NODE = "VideoChannel";
			public static String SV_SMS_XML_NODE_VC_NODE_CHANID = "ChannelID";
			public static String SV_SMS_XML_NODE_VC_NODE_CHANNAME = "UniqueChannelName";
			public static String SV_SMS_XML_NODE_VC_NODE_CHTYPE = "ChannelType";
			public static String SV_SMS_XML_NODE_VC_NODE_CHDESC = "ChannelDescription";
			public static String SV_SMS_XML_NODE_VC_NODE_REC_DV = "RecordingDrive";	
			
			
			public static String SV_SMS_XML_NODE_VC_NODE_WIDTH = "Width";
			public static String SV_SMS_XML_NODE_VC_NODE_HEIGHT = "Height";
			public static String SV_SMS_XML_NODE_VC_NODE_STREAM_FORMAT = "StreamFormat";
			
			public static String SV_SMS_XML_NODE_VC_NODE_WIDTH_REC = "RecWidth";
			public static String SV_SMS_XML_NODE_VC_NODE_HEIGHT_REC = "RecHeight";
			public static String SV_SMS_XML_NODE_VC_NODE_MOTION_DETECTION = "MotionDetection";
			public static String SV_SMS_XML_NODE_VC_NODE_VIDEO_ANALYTICS = "VideoAnalytics";
			
			public static String SV_SMS_XML_NODE_VC_NODE_DEVICE_ALATMS = "DeviceAlarms";
			public static String SV_SMS_XML_NODE_VC_NODE_CAMERA_PTZ = "CameraPTZ";
			public static String SV_SMS_XML_NODE_VC_NODE_YFLIP = "YFlip";
			public static String SV_SMS_XML_NODE_VC_NODE_EM_DATA = "EmbedData";	
			public static String SV_SMS_XML_NODE_VC_NODE_EM_BW_USAGE_DATA = "EmbedBWUsageData";	
			
			/**
			 * "PTZCommand" is likewise a prefix of "PTZCommand2".
			 */
			public static String SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND 	= "PTZCommand";
			public static String SV_SMS_COMMUNICATION_XML_CAMERA_PTZ_COMMAND_2 = "PTZCommand2";
			public static String SV_SMS_COMMUNICATION_XML_GET_CAMERA_PTZ_STATUS = "getCameraPTZStatus";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_ARCHIVE_PLAY = "playArchiveStream";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_ARCHIVE_PAUSE = "pauseArchiveStream";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_AUTHORIZED_V_CHANNEL_LIST2 = "getAuthorizedChannelsIDList";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_DETAILS = "getVideoChannelDetails";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_SERVER_SOFTWARE_VERSION = "getServerVersion";
			public static String SV_SMS_COMMUNICATION_XML_GET_CAMERA_GROUPS = "getCameraGroups";
			// MAP
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_MAP_DETAILS = "getMapDetails";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_MAP_IMAGE = "getMapImage";
			
			// Non-video related requests
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_LIST2 = "getVideoChannelListAll2";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEARCH_EVENTS = "searchalarms";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_GET_PLAYBACK_TIME= "getplaybacktime";
			public static String SV_SMS_COMMUNICATION_XML_GET_MOBILE_CLIENT_COMMUNICATION_VERSION = "getMobileClientCommunicationVersion";
			
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_RESPONSE_TAG = "svNotificationID";

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_CLIENT_USER_LOG_OUT = "logOutClientUser";
			
			// supported Notifications
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_ALARM_ACK = "AlarmAck";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_USER_ADDED = "UserAdded";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_USER_REMOVED = "UserRemoved";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_CHANNEL_ADDITION = "ChannelAdded";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_CHANNEL_REMOVED = "ChannelRemoved";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_MAP_DEVICE_MANIPULATION = "DeviceManipulationOnMap";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_MAP_IMAGE_CHANGED = "MapImageChanged";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_SETTINGS_ALARM_CHANGED = "AlarmSettingsChanged";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_SEQUENCE_NEW = "SequenceAdded";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_SEQUENCE_REMOVE = "SequenceRemoved";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_PRIVILEGE_ADDED = "PrivilegeAdded";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_PRIVILEGE_REMOVED = "PrivilegeRemoved";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_VIDEO_STREAM_PROPERTIES = "VideoStreamProperties";
			public static String SV_SMS_COMMUNICATION_XML_TAG_NOTIFICATIONS_ID_NEW_SYSTEM_SETTINGS_IMPORTED = "NewSystemSettingsImported";


			/**
			 * None of the request names in this group is a prefix of another, and none of them has
			 * a numeric ID paired with it in this class.
			 */
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_GET_REC_RES			 = "getRecordingResolution";
			
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_SET_ARCHIVE_STREAM_OPTIMIZE	= "setArchiveStreamOptimize";
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_SET_ARCHIVE_STREAM_TYPE_AND_SPEED = "setArchiveStreamTypeAndSpeed";
			
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEQUENCE_ADD 		= "addSequence";

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_SEQUENCE_REMOVE 	= "removeSequence";

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_GET_RECORDING_SETTINGS = "getRecordingSettings";
			
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_SET_RECORDING_SETTINGS = "setRecordingSettings";
			
			public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_ADD 	= "addVideoChannel";

			public static String SV_SMS_COMMUNICATION_XML_REQUEST_VIDEO_CHANNEL_REMOVE 	= "removeVideoChannel";
 


}
