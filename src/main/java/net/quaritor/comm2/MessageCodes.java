/*
 * Holds message codes as short constants, each named CODE_ followed by its own decimal value, in a
 * class that cannot be instantiated. Checked one by one, no two constants share a value, so each
 * value maps back to exactly one name, and every value lies between 0 and 255.
 */
package net.quaritor.comm2;

/**
 * Message code constants.
 * 
 */
public final class MessageCodes {

  /**
   * These three continue the 40 to 45 constants declared at the end of the class, giving one
   * unbroken run from 40 to 48.
   */
  public static final short CODE_46 = 46;
  public static final short CODE_47 = 47;
  public static final short CODE_48 = 48;
  public static final short CODE_60 = 60;
  public static final short CODE_61 = 61;
  public static final short CODE_62 = 62;

  /**
   * No constant exists for 63 or 64, so 60 to 62 and 65 to 67 are separate runs.
   */
  public static final short CODE_65 = 65;
  public static final short CODE_66 = 66;
  public static final short CODE_67 = 67;

  /**
   * 70 through 77 form an unbroken run, as do 80 through 86 below.
   */
  public static final short CODE_70 = 70;
  public static final short CODE_71 = 71;
  public static final short CODE_72 = 72;
  public static final short CODE_73 = 73;
  public static final short CODE_74 = 74;
  public static final short CODE_75 = 75;
  public static final short CODE_76 = 76;
  public static final short CODE_77 = 77;
  public static final short CODE_80 = 80;
  public static final short CODE_81 = 81;
  public static final short CODE_82 = 82;
  public static final short CODE_83 = 83;
  public static final short CODE_84 = 84;
  public static final short CODE_85 = 85;
  public static final short CODE_86 = 86;
  /**
   * Together with the hex-written constants that follow, from 0x5C up to 0x6F, these give every
   * value from 90 to 111 a constant.
   */
  public static final short CODE_90 = 90;
  public static final short CODE_91 = 91;

  /**
   * Zero is declared here among the larger codes, apart from the 1 to 11 run further down.
   */
  public static final short CODE_0 = 0;
  /**
   * From here on the values exceed 127, the largest signed byte, so narrowing one to byte makes it
   * negative; for example (byte) 200 is -56 and (byte) 255 is -1, and masking with 0xFF restores
   * the original value.
   */
  public static final short CODE_128 = 128;
  public static final short CODE_129 = 129;
  public static final short CODE_130 = 130;
  public static final short CODE_131 = 131;
  public static final short CODE_140 = 140;
  public static final short CODE_141 = 141;
  public static final short CODE_142 = 142;
  public static final short CODE_143 = 143;
  public static final short CODE_144 = 144;
  public static final short CODE_145 = 145;
  public static final short CODE_146 = 146;
  public static final short CODE_147 = 147;
  public static final short CODE_160 = 160;
  public static final short CODE_180 = 180;
  public static final short CODE_181 = 181;
  public static final short CODE_182 = 182;
  public static final short CODE_183 = 183;
  public static final short CODE_200 = 200;
  /**
   * 255 is the largest value an unsigned byte can hold and the largest code in the class.
   */
  public static final short CODE_255 = 255;

//! 0x5C
  public static final short CODE_92      = 0x5C;

//! 0x5D
  public static final short CODE_93      = 0x5D;

//! 0x5E
  public static final short CODE_94      = 0x5E;

//! 0x5F
  public static final short CODE_95      = 0x5F;

//! 0x60
  public static final short CODE_96      = 0x60;

//! 0x61
  public static final short CODE_97      = 0x61;

//! 0x62
  public static final short CODE_98      = 0x62;

//! 0x63
  public static final short CODE_99      = 0x63;

//! 0x64
  public static final short CODE_100      = 0x64;

//! 0x65
  public static final short CODE_101      = 0x65;

//! 0x66
  public static final short CODE_102      = 0x66;

//! 0x67
  public static final short CODE_103     = 0x67;
  
//! 0x68
  public static final short CODE_104      = 0x68;

//! 0x69
  public static final short CODE_105      = 0x69;

//! 0x6A
  public static final short CODE_106      = 0x6A;

//! 0x6B
  public static final short CODE_107      = 0x6B;

//! 0x6C
  public static final short CODE_108      = 0x6C;

//! 0x6D
  public static final short CODE_109     = 0x6D;

//! 0x6E
  public static final short CODE_110     = 0x6E;

//! 0x6F
  public static final short CODE_111     = 0x6F;
  
 //! 0x78
  public static final short CODE_120      = 0x78;

//! 0x79
  public static final short CODE_121      = 0x79;

//! 0x7A
  public static final short CODE_122      = 0x7A;

//! 0x7D
  public static final short CODE_125      = 0x7D;

//! 0x7E
  public static final short CODE_126      = 0x7E;

//! 0x7F
  public static final short CODE_127      = 0x7F;
  
  /**
   * The hex-written run above skips 0x70 to 0x77 and 0x7B to 0x7C, and its names still match the
   * hex values, for example 0x7D is 125; this run, together with the earlier 0, covers 0 through
   * 11.
   */
  public static final short CODE_1 = 1;
  public static final short CODE_2 = 2;
  public static final short CODE_3 = 3;
  public static final short CODE_4 = 4;
  public static final short CODE_5 = 5;
  public static final short CODE_6 = 6;
  public static final short CODE_7 = 7;
  public static final short CODE_8 = 8;
  public static final short CODE_9 = 9;
  public static final short CODE_10 = 10;
  public static final short CODE_11 = 11;

  public static final short CODE_20 = 20;
  public static final short CODE_21 = 21;
  public static final short CODE_22 = 22;
  public static final short CODE_23 = 23;
  public static final short CODE_24 = 24;
  public static final short CODE_25 = 25;
  public static final short CODE_26 = 26;
  public static final short CODE_27 = 27;

  /**
   * 40 to 45 lead straight into the 46 to 48 constants at the top of the class.
   */
  public static final short CODE_40 = 40;
  public static final short CODE_41 = 41;
  public static final short CODE_42 = 42;
  public static final short CODE_43 = 43;
  public static final short CODE_44 = 44;
  public static final short CODE_45 = 45;

  /**
   * Constructor.
   */
  private MessageCodes() {
  }
}
