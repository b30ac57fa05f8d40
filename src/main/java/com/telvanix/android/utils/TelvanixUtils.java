/*
 * Static helpers shared across the app: device and screen queries, date parsing and formatting,
 * contact lookups, file-type checks and icons, AES encryption helpers, version comparison, and
 * toast and clipboard output. The Resources cached by initResources is shared state, so methods
 * that go through getResources() need that call first or they get null. The type checks read lists
 * held in Messages, and showToast keeps one Toast at a time in a static field. Contact lists are
 * built from the email rows of the device contacts, optionally joined by stored recipients, then
 * sorted by name.
 */
package com.telvanix.android.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.R;
import com.telvanix.android.auth.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class TelvanixUtils {
    
  /**
   * Set once by initResources and read through getResources(); it stays null until then.
   */
  private static Resources resources;
  /**
   * The last Toast built by showToast, kept so the next call can cancel it and only one toast is
   * on screen at a time.
   */
  private static Toast toast;
  /**
   * Requires milliseconds in the text; parseDate falls back to fallbackParser, which reads the
   * same form without them.
   */
  private static org.joda.time.format.DateTimeFormatter isoParser = org.joda.time.format.ISODateTimeFormat.dateTime();
  private static org.joda.time.format.DateTimeFormatter fallbackParser = org.joda.time.format.ISODateTimeFormat.dateTimeNoMillis();

  // Returns the first path from the configured list that exists on the device
  public static String firstExistingPath() {
    // Checks Messages.storagePaths in order and returns the first that exists, or null when none
    // exists or the list is empty.
    int i = 0;
    while (true) {
      if (i < Messages.storagePaths.length) {
        File file = new File(Messages.storagePaths[i]);

        if (file.exists()) {
          return Messages.storagePaths[i];
        }

        ++i;
        continue;
      }
      return null;
    }
  }

  public static boolean isLargeScreen()
  {
    // The size bits are compared against LARGE, so both large and xlarge layouts count as true.
    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean hasUnknownSerial()
  {
    return Build.SERIAL.equalsIgnoreCase("unknown");
  }

  public static boolean isSecureWindow(Window window)
  {
    // True when FLAG_SECURE is set on the window, the flag that keeps its content out of
    // screenshots.
    return (WindowManager.LayoutParams.FLAG_SECURE & window.getAttributes().flags) != 0;
  }
    
  public static int getMaxTextureSize()
  {
    // Builds a throwaway display, 64x64 pbuffer and GLES 1 context only to query
    // GL_MAX_TEXTURE_SIZE, because glGetIntegerv reads from the context current on the calling
    // thread. The order matters: initialize, choose a config, create surface and context, make
    // current, query, unbind, then destroy and terminate.
    EGL10 egl = (EGL10) EGLContext.getEGL();
    EGLDisplay eGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);      

    final int[] version = new int[2];
    egl.eglInitialize(eGLDisplay, version);

    final int[] configSpec = 
    {
        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
        EGL10.EGL_LEVEL, 0,
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
        EGL10.EGL_NONE
    };

    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    // Asks for at most one RGB config that can back a pbuffer; only configs[0] is used afterwards.
    egl.eglChooseConfig(eGLDisplay, configSpec, configs, 1, numConfigs);
    if (numConfigs[0] == 0) {
        // No config found.
    }
    EGLConfig eGLConfig = configs[0];

    // Create a 64x64 pbuffer 
    int[] surfaceAttribs = {
        EGL10.EGL_WIDTH, 64,
        EGL10.EGL_HEIGHT, 64,
        EGL10.EGL_NONE
    };

    EGLSurface eGLSurface = egl.eglCreatePbufferSurface(eGLDisplay, eGLConfig, surfaceAttribs);

    // We need an OpenGL ES context to read the max. texture size
    final int[] contextAttrs = {
        EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
        EGL10.EGL_NONE
    };

    EGLContext eGLContext = egl.eglCreateContext(eGLDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);

    // Become current (thread local!)
    egl.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, eGLContext);

    // Read the max. texture size
    int[] maxSize = new int[1];
    // maxSize[0] becomes the return value; for instance 4096 means textures up to 4096x4096.
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

    // Release the current context (and surface)
    egl.eglMakeCurrent(eGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

    // Tidy up
    egl.eglDestroySurface(eGLDisplay, eGLSurface);
    // The context was unbound just before, so destroying the surface and context frees them at
    // once instead of waiting until they stop being current.
    egl.eglDestroyContext(eGLDisplay, eGLContext);
    egl.eglTerminate(eGLDisplay); 

    return maxSize[0];
  }

  public static void initResources(Context context)
  {
    // The first caller wins: later calls with another Context keep the Resources already cached.
    if (resources == null)
      resources = context.getResources();
  }

  public static Resources getResources()
  {
    return resources;
  }

  public static org.joda.time.DateTime parseDate(String text)
  {
    try {
      // Tries the form with milliseconds first; if the fallback without them also fails, its
      // IllegalArgumentException reaches the caller.
      return isoParser.parseDateTime(text);
    }
    catch (IllegalArgumentException e) {
      return fallbackParser.parseDateTime(text);
    }
  }

  public static String formatDateTime(org.joda.time.DateTime dateTime)
  {
    // Writes milliseconds and a numeric offset without colon, such as +0100, in the DateTime's own
    // zone.
    return dateTime.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  }

  public static String formatDate(org.joda.time.DateTime dateTime)
  {
    // Day-first date with no time part.
    return dateTime.toString("dd/MM/yyyy");
  }

  /**
   * Merges email rows of device contacts with stored recipients, drops any address found in
   * excludeContacts, and sorts by name ignoring case. A null exclusion list counts as empty. Any
   * exception is printed and the list built so far is returned, possibly unsorted.
   */
  public static ArrayList<ListEntry> getContactsWithSuggestions(Context context, ArrayList<String> excludeContacts)
  {
    ArrayList<ListEntry> contacts = new ArrayList<ListEntry>();
    if (excludeContacts == null)
    {
      excludeContacts = new ArrayList<String>(); 
    }

    try
    {           
      Cursor people = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          new String[] { "_id", "display_name", "photo_id", "data1", "contact_id" },
          null, null, null);

      // Column 1 is display_name and column 3 is data1, the email address, so each entry gets the
      // contact name in name and the address in path.
      while (people.moveToNext())
      {
        ListEntry listentry = new ListEntry();
        listentry.name = people.getString(1);
        listentry.path = people.getString(3);
        if(!excludeContacts.contains(listentry.path))
        {
          contacts.add(listentry);

        }
      }
      // Recipients stored under TelvanixApi.getEmail(); each is added only if no contact row
      // already carries that address and it is not excluded.
      ArrayList<String> emails = AppPrefs.getRecipients(TelvanixApi.getEmail());            

      ArrayList<String> contactEmails = new ArrayList<String>();
      for (ListEntry entry : contacts)
      {
        contactEmails.add(entry.path);
      }
      for (String contactEmail : emails)
      {           
        if(!contactEmails.contains(contactEmail) && !excludeContacts.contains(contactEmail))
        {
          ListEntry listentry = new ListEntry();
          // A bare recipient has no display name, so its address serves as both name and path and
          // sorts among the contacts by that text.
          listentry.name = contactEmail;
          listentry.path = contactEmail;
          contacts.add(listentry);
        }
      }

      Collections.sort(contacts, new ContactNameComparator());

    } catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.i("contactLength", String.valueOf(contacts.size()));
    return contacts;
  }

  /**
   * Same contact query as getContactsWithSuggestions but without stored recipients and with
   * another comparator. excludeContacts is not replaced when null, so with any contact row the
   * NullPointerException lands in the catch and an empty list comes back.
   */
  public static ArrayList<ListEntry> getEmailContacts(Context context, ArrayList<String> excludeContacts)
  {
    ArrayList<ListEntry> contacts = new ArrayList<ListEntry>();
    try
    {           
      Cursor people = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
          new String[] { "_id", "display_name", "photo_id", "data1", "contact_id" },
          null, null, null);

      while (people.moveToNext())
      {
        ListEntry listentry = new ListEntry();
        listentry.name = people.getString(1);
        listentry.path = people.getString(3);
        if(!excludeContacts.contains(listentry.path))
        {
          contacts.add(listentry);
        }
      }


      Collections.sort(contacts, new CaseInsensitiveNameComparator());

    } catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.i("contactLength", String.valueOf(contacts.size()));
    return contacts;
  }

  public static boolean isSupportedExtension(String extension)
  {
    boolean supported = false;
    // Case-insensitive membership test against Messages.extensions; the two methods below do the
    // same with the MIME type and document type lists.
    for (int i = 0; i < Messages.extensions.length; i++)
    {
      if (Messages.extensions[i].equalsIgnoreCase(extension))
      {
        supported = true;
        break;
      }
    }
    return supported;
  }
  
  public static boolean isSupportedMimeType(String mimeType)
  {
    boolean supported = false;
    for (int i = 0; i < Messages.mimeTypes.length; i++)
    {
      if (Messages.mimeTypes[i].equalsIgnoreCase(mimeType))
      {
        supported = true;
        break;
      }
    }
    return supported;
  }

  public static boolean isKnownDocumentType(String mimeType)
  {
    boolean supported = false;
    // Logs every MIME type checked, whether or not it matches.
    DebugLog.d(mimeType);
    for (int i = 0; i < Messages.documentTypes.length; i++)
    {
      if (Messages.documentTypes[i].equalsIgnoreCase(mimeType))
      {
        supported = true;
        break;
      }
    }
    return supported;
  }

  public static boolean isCadType(String type)
  {
    boolean isValid = false;

    for (int i=0; i<Messages.cadExtensions.length; i++)
    {
      if (Messages.cadExtensions[i].equalsIgnoreCase(type))
      {
        return true;
      }		
    }

    for (int i=0; i<Messages.cadMimeTypes.length; i++)
    {
      if (Messages.cadMimeTypes[i].equalsIgnoreCase(type))
      {
        return true;
      }
    }

    return isValid;
  }

  public static String getPlatformInfo()
  {
    // Uses the bootloader string, not the release name, next to the SDK level, giving "Android
    // <bootloader> - SDK <level>".
    return "Android " + Build.BOOTLOADER + " - SDK " + Build.VERSION.SDK_INT;

  }

  public static String getDeviceName()
  {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;

    // Avoids doubling the brand when the model already starts with it; the test is case-sensitive,
    // so a lower-case prefix still gets the manufacturer added.
    if (model.startsWith(manufacturer))
    {
      return capitalize(model);
    }

    return capitalize(manufacturer) + " " + model;
  }

  private static String capitalize(String s)
  {
    // Null or empty gives ""; only the first character is upper-cased and the rest is kept as is.
    if (s == null || s.length() == 0)
    {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first))
    {
      return s;
    } else
    {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }  

  public static boolean isValidEmail(String email)
  {
    // The local part allows word characters, dots and hyphens; the domain needs at least one
    // dotted label and must end in 2 to 4 letters, so a longer top-level label fails. The pattern
    // is compiled on every call.
    final Pattern emailPattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    Matcher emailMatcher = emailPattern.matcher(email);

    return emailMatcher.matches();
  }

  public static boolean isStrongPassword(String password)
  {
    // Needs at least 8 characters, one digit and one ASCII letter: "abcdefg1" passes, "abcdefgh"
    // does not.
    return password.length() >= 8 && password.matches(".*\\d+.*") && password.matches(".*[a-zA-Z]+.*");
  }

  public static boolean isAllowedChar(char character)
  {
    boolean isValid = true;
    // Any character listed in Messages.disallowedChars makes the result false.
    for (int i = 0; i < Messages.disallowedChars.length; i++)
    {
      if (Messages.disallowedChars[i] == character)
      {
        isValid = false;
        break;
      }
    }
    return isValid;
  } 

  public static String formatDuration(long   timeInSeconds)
  {
    String result;
    // -1 stands for no limit and shows the "never" text.
    if(timeInSeconds == -1)
    {
      result = getResources().getString(R.string.text_never);
    }
    else
    {
      // Both arrays are indexed 0 days, 1 hours, 2 minutes, 3 seconds, so each resource must hold
      // four labels in that order. Only the largest whole unit is shown: 90061 gives "1" with the
      // singular day label, 7200 gives "2" with the plural hour label. Zero and one both take the
      // singular.
      String singularLabel[] = getResources().getStringArray(R.array.singular_time);
      String pluralLabel[] = getResources().getStringArray(R.array.plural_time);
      if (timeInSeconds >= 86400)
      {
        long days = timeInSeconds / 86400L;
        result = days + " " + (days > 1 ? pluralLabel[0] : singularLabel[0]); 
      }
      else if (timeInSeconds >= 3600)
      {
        long hours = timeInSeconds / 3600L;
        result = hours + " " + (hours > 1 ? pluralLabel[1] : singularLabel[1]); 
      }
      else if (timeInSeconds >= 60)
      {
        long minutes = timeInSeconds / 60L;
        result = minutes + " " + (minutes > 1 ? pluralLabel[2] : singularLabel[2]); 
      }
      else
      {
        long seconds = timeInSeconds;
        result = seconds + " " + (seconds > 1 ? pluralLabel[3] : singularLabel[3]); 
      }
    }

    return result;
  }

  /**
   * Maps an extension, ignoring case, to a file-type icon; null and anything unlisted get the
   * unknown icon.
   */
  public static Drawable getFileIcon(Context context, String extension)
  {
    Drawable icon = null;
    if (extension != null)
    {
      if (extension.equalsIgnoreCase("doc") 
          || extension.equalsIgnoreCase("docx")
          || extension.equalsIgnoreCase("docm")
          || extension.equalsIgnoreCase("dot")
          || extension.equalsIgnoreCase("dotx")
          || extension.equalsIgnoreCase("dotm"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_doc);
      }
      else if (extension.equalsIgnoreCase("pdf"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_pdf);
      }
      else if (extension.equalsIgnoreCase("ppt") 
          || extension.equalsIgnoreCase("pptx")
          || extension.equalsIgnoreCase("pps")
          || extension.equalsIgnoreCase("ppsx")
          || extension.equalsIgnoreCase("pot")
          || extension.equalsIgnoreCase("potx"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_ppt);
      }
      else if (extension.equalsIgnoreCase("txt"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_txt);
      }
      else if (extension.equalsIgnoreCase("xls") 
          || extension.equalsIgnoreCase("xlsx")
          || extension.equalsIgnoreCase("xlsm")
          || extension.equalsIgnoreCase("xlsb")
          || extension.equalsIgnoreCase("xltm")
          || extension.equalsIgnoreCase("xltx"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_xls);
      }
      else if (extension.equalsIgnoreCase("jpg")
          || extension.equalsIgnoreCase("jpeg")
          || extension.equalsIgnoreCase("png")
          || extension.equalsIgnoreCase("bmp")
          || extension.equalsIgnoreCase("gif"))
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_pic);
      }
      else
      {
        icon = context.getResources().getDrawable(R.drawable.ic_file_unknown);
      }
    }
    else
    {
      icon = context.getResources().getDrawable(R.drawable.ic_file_unknown);
    }
    return icon;
  }

  public static Drawable getIconForMimeType(Context context,String mimeType)
  {
    Drawable icon=null;
    // Messages.mimeTypes and Messages.extensions are read as parallel arrays: the MIME type at
    // index i picks the icon of the extension at the same index. The bound comes from extensions,
    // so mimeTypes must be at least that long.
    for (int i=0; i<Messages.extensions.length; i++)
    {
      if (Messages.mimeTypes[i].equalsIgnoreCase(mimeType))
      {
        icon = getFileIcon(context,Messages.extensions[i]);
        return icon;
      }
    }
    // "Unknown" matches no branch in getFileIcon, so it yields the unknown icon.
    icon=getFileIcon(context,"Unknown");
    return icon;
  }

  public static byte[] readStreamBytes(InputStream stream) throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Copies in 32-byte chunks until read returns -1; the stream is left open for the caller.
    byte[] buffer = new byte[0x0020];
    int read = stream.read(buffer);
    while (read != -1)
    {
      baos.write(buffer, 0, read);
      read = stream.read(buffer);
    }
    return baos.toByteArray();
  }

  public static byte[] encrypt(String password, byte[] data)
  {
    try
    {
      // The key is MD5(password) followed by MD5(email), 16 + 16 = 32 bytes, so AES with a 256-bit
      // key, and the IV is MD5(password) too. The email comes from TelvanixApi.getEmail(), so
      // decrypt needs that same address and password to reverse it. Every crypto exception is
      // printed and null is returned.
      MessageDigest digestEmail = MessageDigest.getInstance("MD5");
      String email = TelvanixApi.getEmail();
      byte[] digestOfEmail = digestEmail.digest(email.getBytes());
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] digestOfPassword = digest.digest(password.getBytes());
      byte[] passKey = new byte[digestOfEmail.length + digestOfPassword.length];
      // The bound is checked against digestOfEmail.length while copying from digestOfPassword;
      // both MD5 results are 16 bytes, so the split lands at index 16.
      for (int i=0; i<digestOfEmail.length + digestOfPassword.length; i++)
      {
        if (i < digestOfEmail.length)
        {
          passKey[i] = digestOfPassword[i];
        }
        else
        {
          passKey[i] = digestOfEmail[i - digestOfEmail.length];
        }
      }

      SecretKeySpec keySpec = new SecretKeySpec(passKey, "AES");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(digestOfPassword));
      return cipher.doFinal(data);

    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
    }
    catch (IllegalBlockSizeException e)
    {
      e.printStackTrace();
    }
    catch (BadPaddingException e)
    {
      e.printStackTrace();
    }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException e)
    {
      e.printStackTrace();
    }      
    return null;
  }

  /**
   * Reverses encrypt given the same password and email, with the email passed in instead of read
   * from TelvanixApi. BadPaddingException is not caught, so a wrong password or email normally
   * reaches the caller as that exception; other crypto failures print and return null.
   */
  public static byte[] decrypt(String password, byte[] data, String email) throws BadPaddingException
  {
    try
    {
      MessageDigest digestEmail = MessageDigest.getInstance("MD5");
      byte[] digestOfEmail = digestEmail.digest(email.getBytes());
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] digestOfPassword = digest.digest(password.getBytes());
      byte[] passKey = new byte[digestOfEmail.length + digestOfPassword.length];
      for (int i=0; i<digestOfEmail.length + digestOfPassword.length; i++)
      {
        if (i < digestOfEmail.length)
        {
          passKey[i] = digestOfPassword[i];
        }
        else
        {
          passKey[i] = digestOfEmail[i - digestOfEmail.length];
        }
      }

      SecretKeySpec keySpec = new SecretKeySpec(passKey, "AES");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(digestOfPassword));
      return cipher.doFinal(data);

    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
    }
    catch (IllegalBlockSizeException e)
    {
      e.printStackTrace();
    }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException e)
    {
      e.printStackTrace();
    }      
    return null;
  }

  /**
   * Here the password is a hex string used as raw bytes: the key is those bytes followed by MD5 of
   * the lower-cased email, and the IV is the same bytes. CBC needs a 16-byte IV, so the hex must
   * be 32 digits, giving a 32-byte key. The whole stream is read into memory first; every failure
   * is printed and yields null.
   */
  public static byte[] decryptStream(String password, String email, InputStream is)
  {
    try
    {
      // Hex digits read the same in either case, so this does not change the bytes.
      password = password.toLowerCase();
      // Makes the key the same however the address is capitalised.
      email = email.toLowerCase();
      byte[] truePass = TelvanixUtils.hexToBytes(password);
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] digestOfEmail = digest.digest(email.getBytes());
      byte[] passKey = new byte[truePass.length + digestOfEmail.length];
      for (int i=0; i<truePass.length + digestOfEmail.length; i++)
      {
        if (i < truePass.length)
        {
          passKey[i] = truePass[i];
        }
        else
        {
          passKey[i] = digestOfEmail[i - truePass.length];
        }
      }

      SecretKeySpec keySpec = new SecretKeySpec(passKey, "AES");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      byte[] ivBytes = TelvanixUtils.hexToBytes(password);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
      byte[] readData = TelvanixUtils.readStreamBytes(is);

      return cipher.doFinal(readData);
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchPaddingException e)
    {
      e.printStackTrace();
    }
    catch (InvalidKeyException e)
    {
      e.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException e)
    {
      e.printStackTrace();
    }
    catch (IllegalBlockSizeException e)
    {
      e.printStackTrace();
    }
    catch (BadPaddingException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }   

  /**
   * Two hex digits per byte, high digit first: "1f" gives 0x1F, which is 31. The length must be
   * even.
   */
  private static byte[] hexToBytes(String hex)
  {
    int len = hex.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
          + Character.digit(hex.charAt(i+1), 16));
    }
    return data;
  }
  public static long divideRounded(long millis)
  {
    // Milliseconds to seconds, rounding half up: 1499 gives 1, 1500 gives 2.
    return millis % 1000 < 500 ? millis / 1000 : (millis / 1000) + 1;
  }

  public static String formatFileSize(long fileSize)
  {
    String result;
    // Thresholds are strict powers of 1024: exactly 1024 stays "1024 Bytes", 1536 gives "1.50 KB".
    // The two decimals follow the default locale, so the separator can be a comma.
    if (fileSize > 1073741824)
    {
      result = String.format("%.2f",(fileSize/ 1073741824.0)) + " GB";
    }
    else if (fileSize > 1048576)
    {
      result = String.format("%.2f",(fileSize/ 1048576.0)) + " MB";
    }
    else if (fileSize > 1024)
    {
      result = String.format("%.2f",(fileSize/ 1024.0)) + " KB";
    }
    else
    {
      // Only 0 and 1 take the singular "Byte".
      result = ""+fileSize + (fileSize > 1 ? " Bytes" : " Byte");
      DebugLog.d(""+fileSize);
    }
    return result;
  }  

  @SuppressLint("SimpleDateFormat")
  public static Date parseIsoDate(String dateTime) throws ParseException
  {
    SimpleDateFormat sdf;
    // Starts as the current time, but every path below either overwrites it or throws
    // ParseException.
    Date processDate = new Date();
    // A Date holds milliseconds, so a longer fraction is cut to three digits: ".123456" is 123 ms.
    dateTime = dateTime.replaceFirst("(\\.\\d{3})\\d+", "$1");
    // Text ending in Z is read as UTC; any other text must end in a numeric offset with a colon.
    if (dateTime.endsWith("Z"))
    {
      try
      {
        // The first pattern has no fraction, so text with ".123" fails it and goes on to the
        // lenient pattern that has one.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); // Zulu
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        processDate = sdf.parse(dateTime);
      }
      catch (ParseException e)
      {
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setLenient(true);
        processDate = sdf.parse(dateTime);
      }
    }
    else // remove last : from timezone

    {
      // The offset starts at its sign, which is the last '-' or '+' ("+01:00" as well as "-05:00").
      int indexOfOffsetSign = Math.max(dateTime.lastIndexOf('-'), dateTime.lastIndexOf('+'));
      // The colon is removed because SimpleDateFormat's Z reads offsets like +0100, so "+01:00"
      // becomes "+0100".
      String withoutOffset = dateTime.substring(0, indexOfOffsetSign);
      String tzpart = dateTime.substring(indexOfOffsetSign);

      int indexOfColon = tzpart.indexOf(':');
      String tzBefColon = tzpart.substring(0, indexOfColon);
      String tzAftColon = tzpart.substring(indexOfColon+1);

      tzpart = tzBefColon + tzAftColon;
      dateTime = withoutOffset + tzpart;

      // Same two steps as the UTC branch: without a fraction first, then lenient with one.
      sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
      try
      {
        processDate = sdf.parse(dateTime);
      }
      catch (ParseException e)
      {
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
        sdf.setLenient(true);
        processDate = sdf.parse(dateTime);
      }
    }
    return processDate;
  }

  public static byte[] readFileBytes(File file)
  {
    // Sized from file.length() cast to int; any exception, such as a missing file, gives null
    // instead of bytes.
    byte fileContent[] = new byte[(int) file.length()];
    FileInputStream input;
    try
    {
      input = new FileInputStream(file);
      input.read(fileContent);
      input.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      fileContent = null;
    }
    return fileContent;
  }

  /**
   * Accepts an extension or a MIME type; bmp counts only as "image/bmp", not as an extension.
   */
  public static boolean isImageType(String extension)
  {
    boolean isImageType = false;
    String imageExtensions[] = {"jpg", "png", "gif", "jpeg"};
    for (String type : imageExtensions)
    {
      if (type.equalsIgnoreCase(extension))
      {
        isImageType = true;
        break;
      }
    }

    String mimeTypes[] = {"image/png", "image/jpeg", "image/jpeg", "image/bmp", "image/gif"};
    for(String type : mimeTypes)
    {
      if (type.equalsIgnoreCase(extension))
      {
        isImageType = true;
        break;
      }
    }
    return isImageType;
  }

  public static boolean isVersionNewer(String version)
  {
    // True when the given version is above Messages.appVersion.
    return compareVersions(version, Messages.appVersion) > 0;
  }

  public static boolean isUpdateAvailable()
  {
    // True when the running version is above the one stored as last used.
    return compareVersions(Messages.appVersion, AppPrefs.getLastUseVersion()) > 0;
  }

  /**
   * Compares dot-separated parts as integers from the left and returns 1, -1 or 0: "1.2.10"
   * against "1.2.9" gives 1 since 10 > 9. A part that is not an integer throws
   * NumberFormatException.
   */
  public static int compareVersions(String versionA, String versionB)
  {
    if (!versionA.equals(versionB))
    {
      String[] partsA = versionA.split("\\.");
      String[] partsB = versionB.split("\\.");

      for (int index = 0; index < partsA.length && index < partsB.length; ++index)
      {
        if (!partsA[index].equals(partsB[index]))
        {
          if (Integer.valueOf(partsA[index]) > Integer.valueOf(partsB[index]))
          {
            return 1;
          }
          else
          {
            return -1;
          }
        }
      }

      // Reached only when all shared parts match as strings, so the longer text counts as newer:
      // "1.2" against "1.2.1" gives -1.
      if (versionA.length() > versionB.length())
      {
        return 1;
      }

      return -1;
    }

    return 0;
  }

  public static void showToast(Context context, String message, int duration, int position)
  {
    // Cancels the earlier toast so the new message replaces it instead of queuing behind it.
    if(toast != null)
    {
      toast.cancel();
    }
    toast = Toast.makeText(context, message, duration);

    // From Android 11 on, a text toast has no view of its own to centre the text in.
    if (toast.getView() != null)
    {
      TextView toastText = ((TextView) toast.getView().findViewById(android.R.id.message));

      toastText.setGravity(Gravity.CENTER);
    }

    // 0 keeps the system's default placement; any other Gravity value places the toast with no
    // offset.
    if (position != 0)
    {
      toast.setGravity(position, 0, 0);
    }

    // The toast is built and kept even when hidden; it is shown only once the passcode has been
    // verified.
    if (Messages.passcodeVerified)
    {
      toast.show();
    }
  }

  public static void showToastDefault(Context context, String msg, int duration)
  {
    showToast(context, msg, duration, 0);
  }

  public static void copyToClipboard(Context context, String title, String link)
  {
    ClipboardManager clipboard = (ClipboardManager) context
        .getSystemService(Context.CLIPBOARD_SERVICE);
    if (title == null)
    {
      // A null title is replaced so the clip always carries a label.
      title = "Unknown";
    }

    ClipData clip = ClipData.newPlainText(title, link);
    clipboard.setPrimaryClip(clip);

    // Needs initResources to have run, since the message comes from the cached Resources.
    TelvanixUtils.showToastDefault(context, getResources().getString(R.string.message_copylink_success), Toast.LENGTH_SHORT);
  }


  /**
   * Reads line by line in the default charset, ends every line with '\n' including the last, and
   * closes the reader, which also closes the given stream.
   */
  public static String readText(InputStream in) throws IOException
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    StringBuilder total = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null)
    {
      total.append(line + '\n');
    }
    reader.close();
    return total.toString();
  }
}
