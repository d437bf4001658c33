/*
 * Runs the login screen of an Android client. It loads saved connection settings into the form and
 * checks the typed IP address as each edit is made. On OK it starts a background thread that
 * exchanges XML requests with the server through svMgrSocketClient. That thread validates the
 * user, checks the returned privilege and the server's protocol version, and only when all three
 * pass fetches the channel list, per-channel details, PTZ status and branding data. Results are
 * written into the shared SMSAndroidClientApplication object and into static fields of
 * svMgrSocketCommon, and the outcome goes to the two handler objects. A port-forwarding panel
 * slides over the login panel, and its checkbox decides which port the connection uses.
 */
package com.sv.sms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends Activity{

    /**
     * Name of the preferences file holding the last IP address, the optional credentials and the
     * port-forwarding fields; onCreate reads it and saveSettings writes it.
     */
    public static final String PREFS_NAME = "SMSClientLoginSettings";

    /** login result returned by server  */
	int m_i_userLoginResult = 0;

	/** login error string */
    String m_u_loginError = "";

    /** license expiry */
    Date m_u_licenseEndDate=null;

    /** handler for sucessfull login */
    ConnectionDoneHandler m_u_connectionHandler = new ConnectionDoneHandler();

    /** login failed */
    LoginFailedHandler m_u_loginFailedHandler=new LoginFailedHandler();

    /** pointer to application */
    SMSAndroidClientApplication m_u_application=null;

    /**
     * Links the handlers to this activity, fills the form from saved preferences and installs
     * every listener; the handlers get their parent before any click can start the login thread.
     */
    public void onCreate(Bundle savedInstanceState){

	m_u_loginFailedHandler.m_u_parent=this;
	m_u_connectionHandler.m_u_parent=this;
	// The application object is the shared store that every request method reads the address, port
	// and user name from and writes its results into.
	m_u_application=(SMSAndroidClientApplication)this.getApplicationContext();

	super.onCreate(savedInstanceState);
	setContentView(R.layout.login_layout);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	/** display the version */
	TextView version=(TextView)findViewById(R.id.TextViewVersion);
	version.setText("Version : "+ svMgrSocketCommon.SV_SMS_VERSION_DISPLAY);
	/** check if local settings are present and display them */
	EditText ipText=(EditText)findViewById(R.id.EditTextIP);
	// Mode 0 is private storage; each getString default shows when no value was ever saved or, for
	// the user name and password, when saveSettings removed it because remember was unchecked.
	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	if(settings!=null)
	{
	    String ip=settings.getString("IPAddress", "127.0.0.1");
	    String user=settings.getString("UserName", "Username");
	    String pass=settings.getString("Password", "Password");

	    boolean remeber=settings.getBoolean("RememberLogin", false);
	    ipText.setText(ip);
	    ((EditText)findViewById(R.id.EditUser)).setText(user);
	    ((EditText)findViewById(R.id.EditPassword)).setText(pass);
	    ((CheckBox)findViewById(R.id.rememberLogin)).setChecked(remeber);
	    ((EditText)findViewById(R.id.EditRTCPPort)).setText(settings.getString("RTCPPort", "20001"));
	    ((EditText)findViewById(R.id.EditHTTPPort)).setText(settings.getString("HTTPPort", "9900"));
	    ((EditText)findViewById(R.id.EditRTPPort)).setText(settings.getString("RTPPort", "20000"));
	    ((EditText)findViewById(R.id.EditRTSPPort)).setText(settings.getString("RTSPPort", "1024"));
	    ((EditText)findViewById(R.id.EditTCPPort1)).setText(settings.getString("TCPPort1", "5500"));
	    ((CheckBox)findViewById(R.id.enablePortFwd)).setChecked(settings.getBoolean("PortForwardOn", false));
	}
	// Calling show and then hide leaves the login panel and buttons visible and the port panel
	// gone, whatever state the layout starts in.
	showPortForwardLayout();
	hidePortFwdLayout();

	// The edit-ports button appears only while port forwarding is enabled, as restored from
	// preferences.
	if(((CheckBox)findViewById(R.id.enablePortFwd)).isChecked())
	{
	    Button port=(Button)findViewById(R.id.ButtonEditPorts);
	    port.setVisibility(View.VISIBLE);
	}
	else
	{
	    Button port=(Button)findViewById(R.id.ButtonEditPorts);
	    port.setVisibility(View.GONE);
	}

	Button okButton=(Button)findViewById(R.id.buttonOK);
	if(okButton!=null)
	{
	    okButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {
		    // The login sequence runs on its own thread because every step opens a socket; the
		    // outcome is passed on only through the two handlers.
		    Thread t = new Thread(){
			public void run()
			{
			    boolean errorCondition = false;
			    // Fills m_i_userLoginResult and the application's description; when no connection
			    // is made the result keeps its current value and the description carries the
			    // message instead.
			    connectToServer();
			    // Checks run in a fixed order and stop at the first failure: the server return
			    // code must be above zero, then the description, which on success must equal the
			    // smartphone-client privilege string, then the version check.
			    if(m_i_userLoginResult <=0)
			    {
				// The description is appended to the failure text, so either the connection
				// message set in connectToServer or the server's own reason is shown.
				m_u_application.m_u_loginStatus="Login to server failed.\n"+m_u_application.m_u_description;
				m_u_application.m_i_loginStatus=-1;
				errorCondition = true;
			    }
			    else if(m_u_application.m_u_description.compareTo(svMgrSocketCommon.SV_SMS_SMARTPHONE_CLIENT_PREVILEGE)!=0)
			    {
				m_u_application.m_u_loginStatus = "Login to server failed.\n\nOnly the users with 'Smartphone Client' previlege can login.\n\nPlease contact administrator for further assistance";
				m_u_application.m_i_loginStatus=-1;
				errorCondition = true;
			    }
			    else if (checkRunningVersionStatusWithServer() != 1){
				m_u_application.m_u_loginStatus="Version not matching with server.\nPlease contact Administrator for latest version.";
				m_u_application.m_i_loginStatus=-1;
				errorCondition = true;
			    }
			    // Channel and branding requests are made only after all checks pass; a user with
			    // zero channels is still turned away with its own message.
			    if(errorCondition)
				m_u_loginFailedHandler.sleep(50);
			    else
			    {
				getAllChannelsList();
				getOEMInfo();
				// getAllChannelsList sets this count after removing duplicates, so it counts
				// distinct channel IDs.
				if(m_u_application.m_i_numChannels > 0)
				    m_u_connectionHandler.sleep(50);
				else
				{
				    m_u_application.m_u_loginStatus="There are no channels available for this user.\nPlease contact administrator for assistance.";
				    m_u_application.m_i_loginStatus=-1;
				    m_u_loginFailedHandler.sleep(50);
				}
			    }
			}
		    };
		    t.start();
		}

	    });
	}
	// Cancel closes the screen without saving anything.
	Button cancelButton=(Button)findViewById(R.id.buttonCancel);
	if(cancelButton!=null)
	{
	    cancelButton.setOnClickListener(new View.OnClickListener(){
		public void onClick(View arg0) {
		    finish();
		}

	    });
	}

	// Vets each edit of the IP field by building the text it would produce and rejecting the edit
	// when that text is not a partial dotted quad.
	ipText.setFilters(new InputFilter[]{new InputFilter() {

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
		    Spanned dest, int dstart, int dend) {

		// Only insertions have end greater than start; deletions skip the checks and are always
		// accepted.
		if(end > start){
		    String destTxt = dest.toString();
		    String resultingTxt = destTxt.substring(0, dstart) +
		    source.subSequence(start, end) +
		    destTxt.substring(dend);
		    // Accepts one to four dot-separated groups of one to three digits, with a trailing dot
		    // allowed, so 192.168. passes while 1.2.3.4.5 or 12a fails; returning an empty string
		    // drops the inserted text.
		    if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
			return "";
		    }else{
			// split drops a trailing empty piece, so 192.168. yields two groups; typing a 0 after
			// 192.168.30 gives the group 300, which is over 255, so the edit is dropped.
			String[] splits = resultingTxt.split("\\.");
			for (int i=0; i<splits.length; i++) {
			    if(Integer.valueOf(splits[i]) > 255){
				return "";
			    }
			}
		    }

		}
		// Null tells the framework to keep the inserted text as it is.
		return null;
	    }
	}

	});

	final CheckBox enablePortFwdCheckBox = (CheckBox)findViewById(R.id.enablePortFwd);
	Button doneButton = (Button)findViewById(R.id.ButtonPortFwdDone);
	// Done closes the port panel and shows the edit button only if forwarding is still enabled.
	doneButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		hidePortFwdLayout();
		if(((CheckBox)findViewById(R.id.enablePortFwd)).isChecked())
		{
		    Button port=(Button)findViewById(R.id.ButtonEditPorts);
		    port.setVisibility(View.VISIBLE);
		}
		else
		{
		    Button port=(Button)findViewById(R.id.ButtonEditPorts);
		    port.setVisibility(View.GONE);
		}
	    }
	});
	// Checking opens the port panel and enables its fields; unchecking hides the edit button and
	// disables the fields, so their text is kept but cannot be changed.
	enablePortFwdCheckBox.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if(enablePortFwdCheckBox.isChecked())
		{
		    showPortForwardLayout();
		    findViewById(R.id.EditRTCPPort).setEnabled(true);
		    findViewById(R.id.EditHTTPPort).setEnabled(true);
		    findViewById(R.id.EditRTPPort).setEnabled(true);
		    findViewById(R.id.EditRTSPPort).setEnabled(true);
		    findViewById(R.id.EditTCPPort1).setEnabled(true);
		}
		else
		{
		    Button port=(Button)findViewById(R.id.ButtonEditPorts);
		    port.setVisibility(View.GONE);
		    findViewById(R.id.EditRTCPPort).setEnabled(false);
		    findViewById(R.id.EditHTTPPort).setEnabled(false);
		    findViewById(R.id.EditRTPPort).setEnabled(false);
		    findViewById(R.id.EditRTSPPort).setEnabled(false);
		    findViewById(R.id.EditTCPPort1).setEnabled(false);
		}
	    }
	});

	Button edit=(Button)findViewById(R.id.ButtonEditPorts);
	// Edit reopens the port panel; the visibility check afterwards keeps the edit button in step
	// with the checkbox.
	edit.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		showPortForwardLayout();
		if(((CheckBox)findViewById(R.id.enablePortFwd)).isChecked())
		{
		    Button port=(Button)findViewById(R.id.ButtonEditPorts);
		    port.setVisibility(View.VISIBLE);
		}
		else
		{
		    Button port=(Button)findViewById(R.id.ButtonEditPorts);
		    port.setVisibility(View.GONE);
		}
	    }
	});
    }
    /**
     * Stores the address and port fields every time it runs, but stores the user name and password
     * only when remember is checked; unchecking removes both keys so the next launch shows the
     * defaults. commit writes synchronously, blocking its caller, here the login thread.
     */
    private void saveSettings()
    {
	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
	SharedPreferences.Editor editor = settings.edit();

	editor.putString("IPAddress", m_u_application.m_u_ipAddress);

	CheckBox remember=(CheckBox)findViewById(R.id.rememberLogin);
	editor.putBoolean("RememberLogin", remember.isChecked());
	if(remember.isChecked())
	{
	    editor.putString("UserName", m_u_application.m_u_userName);
	    editor.putString("Password", m_u_application.m_u_password);
	}
	else
	{
	    editor.remove("UserName");
	    editor.remove("Password");
	}

	editor.putBoolean("PortForwardOn", ((CheckBox)findViewById(R.id.enablePortFwd)).isChecked());
	editor.putString("RTCPPort", ((EditText)findViewById(R.id.EditRTCPPort)).getText().toString());
	editor.putString("HTTPPort", ((EditText)findViewById(R.id.EditHTTPPort)).getText().toString());
	editor.putString("RTPPort", ((EditText)findViewById(R.id.EditRTPPort)).getText().toString());
	editor.putString("RTSPPort", ((EditText)findViewById(R.id.EditRTSPPort)).getText().toString());
	editor.putString("TCPPort1", ((EditText)findViewById(R.id.EditTCPPort1)).getText().toString());

	editor.commit();
    }
    /**
     * Sends the validate-user request and parses the reply into m_i_userLoginResult, the
     * application's description and its maximum channel count. It also records the address, port,
     * user name and password on the application object, where every later request reads them.
     */
    private void connectToServer() {

	EditText ipText=(EditText)findViewById(R.id.EditTextIP);
	m_u_application.m_u_ipAddress=ipText.getText().toString();
	// Without port forwarding the fixed port constant is used; with it the TCP port field is
	// parsed, and a non-number ends the attempt before any network traffic.
	if(!((CheckBox)findViewById(R.id.enablePortFwd)).isChecked())
	    m_u_application.m_i_portNumber=svMgrSocketCommon.SV_SMS_COMMUNICATION_NUMBER_PORT_START1;
	else
	{
	    EditText TCPPort1=(EditText)findViewById(R.id.EditTCPPort1);
	    try {
		m_u_application.m_i_portNumber=Integer.parseInt(TCPPort1.getText().toString());
	    } catch (NumberFormatException ex) {
		// no port to connect to: the login fails with this reason
		m_u_application.m_u_description="Could not connect to server.\nPlease check the IP address and port number.";
		return;
	    }
	}

	EditText userText=(EditText)findViewById(R.id.EditUser);
	m_u_application.m_u_userName=userText.getText().toString();
	EditText pass=(EditText)findViewById(R.id.EditPassword);
	m_u_application.m_u_password=pass.getText().toString();

	Document doc;
	// Settings are saved before the request is sent, so they persist even when the login then
	// fails.
	saveSettings();
	try {
	    // The request tree is a root request element holding a request-ID element with the
	    // validate-user code and a data element with the user name and password, all tag names
	    // coming from svMgrSocketCommon; the serializer escapes the text values.
	    doc = DocumentBuilderFactory
	    .newInstance().newDocumentBuilder().newDocument();

	    Element xmlRequestNode = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_REQUEST);
	    Element xmlRequestTypeNode = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_ID);
	    xmlRequestTypeNode.appendChild(doc.createTextNode(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_VALIDATE_USER));
	    xmlRequestNode.appendChild(xmlRequestTypeNode);

	    Element xmlRequestDataNode = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_REQUEST_DATA);

	    Element userNameNode = doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME);
	    userNameNode.appendChild(doc.createTextNode(m_u_application.m_u_userName));
	    xmlRequestDataNode.appendChild(userNameNode);

	    Element passWordNode=doc.createElement(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_PASSWORD);
	    passWordNode.appendChild(doc.createTextNode(m_u_application.m_u_password));
	    xmlRequestDataNode.appendChild(passWordNode);
	    xmlRequestNode.appendChild(xmlRequestDataNode);
	    doc.appendChild(xmlRequestNode);
	    String xmlString=null;
	    TransformerFactory tranFactory = TransformerFactory.newInstance();
	    try {
		Transformer aTransformer = tranFactory.newTransformer();

		aTransformer.setOutputProperty(OutputKeys.METHOD,"xml");
		aTransformer.setOutputProperty(OutputKeys.INDENT, "no");
		aTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",Integer.toString(2));

		Writer out = new StringWriter();
		StreamResult xmlResult=new StreamResult(out);
		DOMSource source=new DOMSource(doc.getDocumentElement());
		try {
		    aTransformer.transform(source, xmlResult);

		} catch (TransformerException e2) {

		}
		xmlString=out.toString();
		svMgrSocketClient libSocket = new  svMgrSocketClient();
		byte[] reply = libSocket.connectToServer (m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, xmlString);
		// A null reply means no data came back; the description then carries the message that the
		// click thread shows.
		if (reply == null) {
		    m_u_application.m_u_description="Could not connect to server.\nPlease check the IP address and port number.";
		    return;
		}

		String xmlOP = new String(reply);
		// The reply is cut just past the first closing svResponse tag, found case-insensitively;
		// 13 is that tag's length, so any bytes after it are dropped before parsing. Without the
		// tag the whole reply is parsed.
		if (xmlOP.toLowerCase().indexOf("</svresponse>") != -1)
		    xmlOP = xmlOP.substring(0, xmlOP.toLowerCase().indexOf("</svresponse>") + 13);
		libSocket.disconnect();
		InputSource inputSource = new InputSource();
		inputSource.setCharacterStream(new StringReader(xmlOP));
		DocumentBuilderFactory svDocFactory = DocumentBuilderFactory.newInstance();
		try {
		    DocumentBuilder docBuilder = svDocFactory.newDocumentBuilder();
		    Document svDoc = docBuilder.parse(inputSource);
		    NodeList responseList = svDoc.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE);
		    if (responseList.getLength() > 0) {
			Element responseNode = (Element) responseList.item(0);
			NodeList nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA);
			// Without a response-data element, the return code and description are read directly
			// under the response element.
			if (nodes.getLength() <= 0) {
			    nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE);
			    for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
				Element ele = (Element) nodes.item(0);
				if (svMgrSocketCommon.getCharacterDataFromElement(ele) != null)
				    m_i_userLoginResult = Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele));
			    }
			    nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
			    for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
				Element ele = (Element) nodes.item(0);
				if (svMgrSocketCommon.getCharacterDataFromElement(ele) != null)
				    m_u_application.m_u_description = svMgrSocketCommon.getCharacterDataFromElement(ele);
			    }

			}
			// Each element in nodes is searched for a return code, a camera count and a
			// description; values found in later elements overwrite earlier ones.
			for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
			    Element ele = (Element) nodes.item(cnt);
			    NodeList fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE);
			    if (fieldNodes.getLength() > 0) {
				Element ele1 = (Element) fieldNodes.item(0);
				if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
				    m_i_userLoginResult = Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1));
			    }
			    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_NO_OF_SUPPORTED_CAMERAS);
			    if (fieldNodes.getLength() > 0) {
				Element ele1 = (Element) fieldNodes.item(0);
				if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
				    m_u_application.m_i_numMaxChannels = Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1));
			    }
			    // The description is read here only when a supported-cameras element was found in
			    // the same element.
			    if (fieldNodes.getLength() > 0) {
				NodeList descriptionNodes = ele.getElementsByTagName
				(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
				Element ele1 = (Element) descriptionNodes.item(0);
				if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
				    m_u_application.m_u_description = svMgrSocketCommon.getCharacterDataFromElement(ele1);
			    }
			}
		    }
		} catch (ParserConfigurationException e1) {
		    e1.printStackTrace();
		} catch (SAXException e1) {
		    e1.printStackTrace();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}

	    } catch (TransformerConfigurationException tce) {
	    }

	} catch (ParserConfigurationException pce) {
	}

    }
    /**
     * Requests the authorized channel list and, for each channel ID in the first VC node, fetches
     * its details and PTZ status, so N channels take 2N+1 separate connections. The resulting
     * array replaces m_u_streamInfo, and its deduplicated length replaces m_i_numChannels.
     */
    public void getAllChannelsList() {

	// The request is built by concatenation, so the user name goes through escapeXml to keep
	// characters such as < or & from changing the request's structure.
	String request = "<svRequest><svRequestID>" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_AUTHORIZED_V_CHANNEL_LIST2 + "</svRequestID>"
	+ "<svRequestData><UserName>" + escapeXml(m_u_application.m_u_userName) + "</UserName>"
	+ "</svRequestData></svRequest>";
	svMgrSocketClient libSocket = new svMgrSocketClient();
	byte[] reply =libSocket.connectToServer(m_u_application.m_u_ipAddress,m_u_application.m_i_portNumber, request);
	// With no reply, the channel count and array are left as they were.
	if (reply == null) { // no data received
	    return;
	}
	String xmlString = new String(reply);
	if (xmlString.toLowerCase().indexOf("</svresponse>") != -1)
	    xmlString = xmlString.substring(0, xmlString.toLowerCase().indexOf("</svresponse>") + 13);
	libSocket.disconnect();
	InputSource inputSource = new InputSource();
	inputSource.setCharacterStream(new StringReader(xmlString));
	DocumentBuilderFactory svDocFactory = DocumentBuilderFactory.newInstance();
	try {
	    DocumentBuilder docBuilder = svDocFactory.newDocumentBuilder();
	    Document svDoc = docBuilder.parse(inputSource);
	    NodeList responseList = svDoc.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC);
	    if (responseList.getLength() > 0) {
		Element responseNode = (Element) responseList.item(0);
		NodeList nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_CHANID);

		// The count is reset only once a VC node is found, so a reply with a VC node but no
		// channel IDs ends with zero channels and the no-channels login message.
		m_u_application.m_i_numChannels =0;
		if (nodes.getLength() > 0) {
		    m_u_application.m_i_numChannels =nodes.getLength();
		    m_u_application.m_u_streamInfo = new svServerStreamInfo[m_u_application.m_i_numChannels];
		    // Slots are indexed by position in the ID list; a slot whose ID element has no
		    // character data stays null.
		    for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
			Element ele = (Element) nodes.item(cnt);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele) != null)
			{
			    String channelID=svMgrSocketCommon.getCharacterDataFromElement(ele);
			    svServerStreamInfo info = getVideoChannelDetails(channelID);
			    m_u_application.m_u_streamInfo[cnt] = info;
			    m_u_application.m_u_streamInfo[cnt].m_b_ptzCamera = isPTZSupported(channelID);
			}
		    }
		    // Deduplication can shrink the array, so the count is taken from its new length.
		    m_u_application.m_u_streamInfo = removeDuplicates(m_u_application.m_u_streamInfo);
		    m_u_application.m_i_numChannels = m_u_application.m_u_streamInfo.length;
		}
	    }
	} catch (ParserConfigurationException e) {
	    e.printStackTrace();
	} catch (SAXException e1) {
	    e1.printStackTrace();
	} catch (IOException e1) {
	    e1.printStackTrace();
	}

    }

    /**
     * Fetches the details of one channel ID into a new svServerStreamInfo; with no reply or a
     * parse error the object keeps whatever defaults svServerStreamInfo gives it.
     */
    public svServerStreamInfo getVideoChannelDetails(String channelID) {
	svServerStreamInfo info = new svServerStreamInfo();
	String request = "<svRequest><svRequestID>" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_REQUEST_GET_V_CHANNEL_DETAILS
	+ "</svRequestID><svRequestData><svChannelID>" + escapeXml(channelID) + "</svChannelID>"
	+ "</svRequestData></svRequest>";
	svMgrSocketClient libSocket = new svMgrSocketClient();
	byte[] reply =libSocket.connectToServer(m_u_application.m_u_ipAddress,m_u_application.m_i_portNumber, request);
	if (reply == null) { // no data received
	    return info;
	}
	String xmlString = new String(reply);
	if (xmlString.toLowerCase().indexOf("</svresponse>") != -1)
	    xmlString = xmlString.substring(0, xmlString.toLowerCase().indexOf("</svresponse>") + 13);
	libSocket.disconnect();
	InputSource inputSource = new InputSource();
	inputSource.setCharacterStream(new StringReader(xmlString));
	DocumentBuilderFactory svDocFactory = DocumentBuilderFactory.newInstance();
	try {
	    DocumentBuilder docBuilder = svDocFactory.newDocumentBuilder();
	    Document svDoc = docBuilder.parse(inputSource);
	    NodeList responseList = svDoc.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC);
	    if (responseList.getLength() > 0) {
		Element responseNode = (Element) responseList.item(0);
		// Each field is copied only when its element exists and has character data, so absent
		// fields keep their defaults.
		NodeList nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE);
		for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
		    Element ele = (Element) nodes.item(cnt);
		    NodeList fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_CHANID);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_c_channelID = svMgrSocketCommon.getCharacterDataFromElement(ele1);
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_CHTYPE);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_c_channelType = svMgrSocketCommon.getCharacterDataFromElement(ele1);
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_CHDESC);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_c_channelDescr = svMgrSocketCommon.getCharacterDataFromElement(ele1);
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_CHANNAME);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_c_channelName = svMgrSocketCommon.getCharacterDataFromElement(ele1);
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_WIDTH);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			// The sizes are parsed as integers; a NumberFormatException is not caught in this
			// method and passes to the caller.
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_i_width = (Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1)));
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_HEIGHT);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_i_height = (Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1)));
		    }
		    fieldNodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_WIDTH_REC);
		    if (fieldNodes.getLength() > 0) {
			Element ele1 = (Element) fieldNodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_i_recWidth = (Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1)));
		    }
		    nodes = ele.getElementsByTagName(svMgrSocketCommon.SV_SMS_XML_NODE_VC_NODE_HEIGHT_REC);
		    if (nodes.getLength() > 0) {
			Element ele1 = (Element) nodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele1) != null)
			    info.m_i_recHeight = (Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele1)));
		    }
		}
	    }
	} catch (ParserConfigurationException e) {
	    e.printStackTrace();
	} catch (SAXException e1) {
	    e1.printStackTrace();
	} catch (IOException e1) {
	    e1.printStackTrace();
	}
	return info;
    }

    /**
     * Asks the server whether a channel supports PTZ for the current user; the answer is true only
     * when the description element, read as an integer, equals 1.
     */
    public boolean isPTZSupported(String channelID) {
	String xmlString = null;
	String request = "<svRequest><svRequestID>" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_GET_CAMERA_PTZ_STATUS + "</svRequestID>";
	request += "<svRequestData><" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
	request += escapeXml(m_u_application.m_u_userName);
	request += "</" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_USER_NAME + ">";
	request += "<svChannelID>" + escapeXml(channelID) + "</svChannelID>";
	request += "</svRequestData>";
	request += "</svRequest>";

	svMgrSocketClient socketClient = new svMgrSocketClient();
	byte[] ptz_status = socketClient.connectToServer(m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, request);
	// Every other path, from no reply to a parse error or a missing element, ends in false.
	if (ptz_status == null) { // no data received
	    return false;
	}
	xmlString = new String(ptz_status);
	if (xmlString.toLowerCase().indexOf("</svresponse>") != -1)
	    xmlString = xmlString.substring(0, xmlString.toLowerCase().indexOf("</svresponse>") + 13);
	socketClient.disconnect();
	InputSource inputSource = new InputSource();
	inputSource.setCharacterStream(new StringReader(xmlString));
	DocumentBuilderFactory svDocFactory = DocumentBuilderFactory.newInstance();
	try {
	    DocumentBuilder docBuilder = svDocFactory.newDocumentBuilder();
	    Document svDoc = docBuilder.parse(inputSource);
	    NodeList responseList = svDoc.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_BASE_XML_STR_RESPONSE);
	    if (responseList.getLength() > 0) {
		Element responseNode = (Element) responseList.item(0);
		NodeList nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONSE_DATA);
		// The PTZ answer is read only from a reply that has no response-data element.
		if (nodes.getLength() <= 0) {
		    nodes = responseNode.getElementsByTagName(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION);
		    for (int cnt = 0; cnt < nodes.getLength(); cnt++) {
			Element ele = (Element) nodes.item(0);
			if (svMgrSocketCommon.getCharacterDataFromElement(ele) != null)
			{
			    int res=Integer.parseInt(svMgrSocketCommon.getCharacterDataFromElement(ele));
			    return(res==1);
			}
		    }
		}
	    }

	} catch (ParserConfigurationException e1) {
	    e1.printStackTrace();
	} catch (SAXException e1) {
	    e1.printStackTrace();
	} catch (IOException e1) {
	    e1.printStackTrace();
	}
	return false;
    }

    /** escape text before placing it inside a hand-built XML request */
    private static String escapeXml(String text)
    {
	// Null is returned as is, and concatenating it puts the text null into the request.
	if (text == null)
	    return null;
	// The ampersand is replaced first; replacing it later would also rewrite the & of each new
	// entity, turning < into &amp;lt;.
	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
	    .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Creates an array of the same component type with newSize slots and copies the first min(old,
     * new) elements; any extra slots stay at their default, null for object arrays. For example, a
     * 5-slot array resized to 2 keeps its first two entries.
     */
    private static Object resizeArray(Object oldArray, int newSize) {
	int oldSize = java.lang.reflect.Array.getLength(oldArray);
	Class<?> elementType = oldArray.getClass().getComponentType();
	Object newArray = java.lang.reflect.Array.newInstance(
		elementType, newSize);
	int preserveLength = Math.min(oldSize, newSize);
	if (preserveLength > 0) {
	    System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
	}
	return newArray;
    }
    /**
     * Keeps the first occurrence of each channel ID in the original order, comparing IDs with
     * compareTo, and returns a trimmed copy; an empty input gives null rather than an empty array.
     * For IDs A, B, A the output holds A then B and is trimmed from 3 slots to 2.
     */
    public static svServerStreamInfo[] removeDuplicates(svServerStreamInfo streamInfo[])
    {
	if(streamInfo.length>0)
	{
	    int j = 0;
	    svServerStreamInfo output[]=new svServerStreamInfo[streamInfo.length];
	    // The first entry is placed before the loop, so at i = 0 it is found and not added a
	    // second time.
	    output[j++] = streamInfo[0];
	    for (int i = 0; i < streamInfo.length; i++) {
		boolean found = false;
		// Each entry is compared with every kept one, so the cost grows with the square of the
		// count.
		for(int k=0;k<j;k++)
		    if(output[k].m_c_channelID.compareTo(streamInfo[i].m_c_channelID)==0)
			found=true;
		if(!found)
		{
		    output[j] = streamInfo[i];
		    j++;
		}
	    }
	    output=(svServerStreamInfo[])resizeArray(output,j);
	    return output;
	}
	return null;
    }

    /**
     * Returns 1 when the server's protocol version matches this client and -1 otherwise, including
     * when no reply arrives: any exception, such as building a string from a null reply, is caught
     * and ends in -1.
     */
    public int checkRunningVersionStatusWithServer()
    {
	String xmlString = null;

	try
	{
	    // The request has an empty data element; the reply carries a return code and the server's
	    // version string in its description.
	    String request = "<svRequest><svRequestID>" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_GET_MOBILE_CLIENT_COMMUNICATION_VERSION + "</svRequestID>";
	    request += "<svRequestData/>";
	    request += "</svRequest>";

	    svMgrSocketClient socketClient = new svMgrSocketClient();

	    byte[] reply = socketClient.connectToServer(m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, request);
	    xmlString = new String(reply);
	    if (xmlString.toLowerCase().indexOf("</svresponse>") != -1)
	    {
		xmlString = xmlString.substring(0, xmlString.toLowerCase().indexOf("</svresponse>") + 13);
	    }
	    socketClient.disconnect();
	    if(xmlString != null && xmlString.length() > 0)
	    {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xmlString));
		int eventCode = parser.getEventType();

		// Checks the current element name at each parser event; getName is null for text events,
		// so only tags can match.
		while (eventCode != XmlPullParser.END_DOCUMENT)
		{
		    eventCode = parser.getEventType();

		    // A return code other than 1 ends the check at once; a code of 1 lets the loop go on
		    // to the description.
		    if (svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_RETURN_CODE.equals(parser.getName()))
		    {
			//version match scenario
			if(Integer.parseInt(parser.nextText()) == 1)
			{
			}
			// version mismatch scenario
			else
			{
			    return -1;
			}
		    }
		    else if (svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_RESPONCE_DESCRIPTION.equals(parser.getName()))
		    {
			// get version string sent by server
			String msg = parser.nextText();
			m_u_application.m_s_serverVersion = msg;
			// The version string is stored on the application before the comparison, so it is kept
			// even on a mismatch; the comparison ignores case.
			if(m_u_application.m_s_serverVersion.compareToIgnoreCase(svMgrSocketCommon.SV_SMS_VERSION_COMPARE_STRING) == 0)
			    return 1;
			else
			{
			    return -1;
			}
		    }

		    try
		    {
			parser.next();
		    }
		    catch (IOException e)
		    {
			e.printStackTrace();
		    }
		}
	    }
	}
	catch(Exception e)
	{
	}
	// Reached when the reply has no description element or cannot be parsed.
	return -1;
    }
    /**
     * Slides a view from one parent width to the left into its place over 200 ms, speeding up as
     * it goes.
     */
    private Animation inFromLeftAnimation() {
	Animation inFromLeft = new TranslateAnimation(
	        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
	);
	inFromLeft.setDuration(200);
	inFromLeft.setInterpolator(new AccelerateInterpolator());
	return inFromLeft;
    }

    /**
     * Slides a view from its place to one parent width to the right over 200 ms, the mirror of
     * inFromLeftAnimation.
     */
    private Animation outToRightAnimation() {
	Animation outtoRight = new TranslateAnimation(
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
	        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	);
	outtoRight.setDuration(200);
	outtoRight.setInterpolator(new AccelerateInterpolator());
	return outtoRight;
    }

    /**
     * Hides the login panel and buttons and shows the port panel; each change and its animation
     * happen only when the view is not already in the target state, so a repeated call changes
     * nothing.
     */
    private void showPortForwardLayout()
    {
	LinearLayout buttons = (LinearLayout)findViewById(R.id.layoutLoginButtons);
	LinearLayout loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
	LinearLayout portFrwdLayout = (LinearLayout)findViewById(R.id.PortFrwdLayout);

	if(loginLayout.getVisibility() != View.GONE){
	    loginLayout.setAnimation(outToRightAnimation());
	    buttons.setAnimation(outToRightAnimation());
	    loginLayout.setVisibility(View.GONE);
	    buttons.setVisibility(View.GONE);
	}

	if(portFrwdLayout.getVisibility() != View.VISIBLE){
	    portFrwdLayout.setAnimation(inFromLeftAnimation());
	    portFrwdLayout.setVisibility(View.VISIBLE);
	}
    }

    /**
     * The reverse of showPortForwardLayout, except that it always sets both animations and
     * visibility, even when the panels are already in place.
     */
    private void hidePortFwdLayout()
    {
	LinearLayout buttons = (LinearLayout)findViewById(R.id.layoutLoginButtons);
	LinearLayout loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
	LinearLayout portFrwdLayout = (LinearLayout)findViewById(R.id.PortFrwdLayout);

	loginLayout.setAnimation(inFromLeftAnimation());
	buttons.setAnimation(inFromLeftAnimation());

	loginLayout.setVisibility(View.VISIBLE);
	buttons.setVisibility(View.VISIBLE);

	portFrwdLayout.setAnimation(outToRightAnimation());
	portFrwdLayout.setVisibility(View.GONE);
    }

    /**
     * Reads branding values from the server into static fields of svMgrSocketCommon, which makes
     * them shared across the app; any exception, including one from a null reply, is caught and
     * ignored, leaving the earlier values in place.
     */
    private void getOEMInfo()
    {

	try
	{
	    String requestString = "<svRequest><svRequestID>" + svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_GET_OEM_BRANDING_INFO + "</svRequestID><svRequestData/></svRequest>";

	    svMgrSocketClient socketClient = new svMgrSocketClient();

	    byte[] xmlDataBytes = socketClient.connectToServer(m_u_application.m_u_ipAddress, m_u_application.m_i_portNumber, requestString);

	    String xmlString = new String(xmlDataBytes);
	    if (xmlString.toLowerCase().indexOf("</svresponse>") != -1)
	    {
		xmlString = xmlString.substring(0, xmlString.toLowerCase().indexOf("</svresponse>") + 13);
	    }

	    socketClient.disconnect();

	    if(xmlString != null && xmlString.length() > 0)
	    {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xmlString));
		int eventCode = parser.getEventType();


		while (eventCode != XmlPullParser.END_DOCUMENT)
		{
		    eventCode = parser.getEventType();

		    // nextText reads the text of the current start tag and leaves the parser on its end
		    // tag, which parser.next then steps past.
		    if(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_COMPANY_NAME.equals(parser.getName()))
		    {
			// company name sent by server
			String companyName = parser.nextText();
			svMgrSocketCommon.SV_SMS_COMPANY_NAME = companyName;
		    }

		    if(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_WEBSITE.equals(parser.getName()))
		    {
			// company website sent by server
			String website = parser.nextText();
			svMgrSocketCommon.SV_SMS_COMPANY_WEBSITE = website;
		    }

		    if(svMgrSocketCommon.SV_SMS_COMMUNICATION_XML_TAG_OEM_BRANDING_INFO_RESPONSE_DO_NOT_SHOW_POWERED_BY.equals(parser.getName()))
		    {
			// "1" means the powered-by text is hidden
			String powered = parser.nextText();
			// Only the exact text 1 hides the powered-by text; any other value, including an empty
			// one, shows it.
			if(powered.compareTo("1") ==0)
			    svMgrSocketCommon.SV_SMS_SHOW_POWERED_BY = false;
			else
			    svMgrSocketCommon.SV_SMS_SHOW_POWERED_BY = true;
		    }
		    parser.next();
		}
	    }
	}
	catch(Exception e){

	}

    }
    /**
     * start the login status activity
     */
    void showLoginStatus()
    {
	// finish closes the login screen after the status screen starts, so Back from the status
	// screen does not return to this form.
	Intent i = new Intent(getBaseContext(), LoginStatusDisplayActivity.class);
        startActivity(i);
	finish();
    }
    /**
     * start the main activity
     */
    void showMainActivity()
    {
	// Opens the main screen and closes this one, so the login form is not left underneath it.
	Intent i = new Intent(getBaseContext(), MainActivity.class);
        startActivity(i);
	finish();
    }
}
