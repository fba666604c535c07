/*
 * Maps each style name to a fixed int, one public static final field per style, with no methods or
 * other state. Callers read the fields directly, and because each is a compile-time constant set
 * from a literal, javac copies the number into every class that uses it, so a changed value
 * reaches those classes only when they are recompiled. The same property lets any field serve as a
 * switch case label. All 158 values are distinct and lie between 2131558400 and 2131558558, but
 * declaration order does not follow numeric order, so a new value cannot be found by adding one to
 * the last field.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Style resource identifiers.
 */
public final class StyleResourceIds {
    /**
     * The five KickOff_TextAppearance state fields take 2131558535 to 2131558539, with Item
     * (2131558535) one below Idle (2131558536) even though it is declared after it.
     */
    public static final int KickOff_TextAppearance_Idle = 2131558536;
    public static final int KickOff_TextAppearance_Item = 2131558535;
    public static final int KickOff_TextAppearance_Active = 2131558537;
    public static final int KickOff_TextAppearance_Complete = 2131558538;
    public static final int KickOff_TextAppearance_Error = 2131558539;
    /**
     * Kickoff here differs from KickOff above only in letter case; Java treats these as separate
     * names, so a reference must match the case exactly or it will not compile.
     */
    public static final int Kickoff_TextAppearance = 2131558531;
    public static final int Kickoff_TextAppearance_Medium = 2131558534;
    public static final int Kickoff_TextAppearance_Small = 2131558533;
    /**
     * Kickoff_TextAppearance_Title holds 2131558400, the lowest value in the class, far below the
     * other Kickoff fields at 2131558531 to 2131558534.
     */
    public static final int Kickoff_TextAppearance_Title = 2131558400;
    public static final int Kickoff_TextView = 2131558532;
    /**
     * MobiControl alone is 2131558520, and fields sharing its prefix are separate constants rather
     * than offsets from it; for example MobiControl_ActionBar_Button is 2131558516, four less.
     */
    public static final int MobiControl = 2131558520;
    public static final int MobiControl_ActionBar_Button = 2131558516;
    public static final int MobiControl_ActionBar_EditText = 2131558514;
    public static final int MobiControl_Action_Subtitle_TextAppearance = 2131558407;
    public static final int MobiControl_Action_Title_TextAppearance = 2131558406;
    public static final int MobiControl_AppCatalog_App_Icon = 2131558511;
    public static final int MobiControl_AppCatalog_Button = 2131558512;
    public static final int MobiControl_AppCatalog_List_Row = 2131558510;
    public static final int MobiControl_Button = 2131558409;
    public static final int MobiControl_CheckBox = 2131558408;
    /**
     * Apart from the three TextAppearance fields at 2131558422 to 2131558424, every
     * ContentManagement field lies between 2131558494 and 2131558529, and the four Button variants
     * run from 2131558501 (plain Button) to 2131558504 (Expired).
     */
    public static final int MobiControl_ContentManagement = 2131558526;
    /**
     * The BottomBar fields count up from 2131558506 for the bar itself to 2131558509 for Text,
     * matching their declaration order.
     */
    public static final int MobiControl_ContentManagement_BottomBar = 2131558506;
    public static final int MobiControl_ContentManagement_BottomBar_ProgressBar = 2131558507;
    public static final int MobiControl_ContentManagement_BottomBar_VersionButton = 2131558508;
    public static final int MobiControl_ContentManagement_BottomBar_Text = 2131558509;
    public static final int MobiControl_ContentManagement_Button = 2131558501;
    public static final int MobiControl_ContentManagement_Button_Open = 2131558502;
    public static final int MobiControl_ContentManagement_Button_Download = 2131558503;
    public static final int MobiControl_ContentManagement_Button_Expired = 2131558504;
    public static final int MobiControl_ContentManagement_Details = 2131558529;
    public static final int MobiControl_ContentManagement_DocumentIcon = 2131558496;
    public static final int MobiControl_ContentManagement_DocumentName = 2131558494;
    public static final int MobiControl_ContentManagement_DocumentName_TextAppearance = 2131558422;
    public static final int MobiControl_ContentManagement_File_Icon = 2131558498;
    public static final int MobiControl_ContentManagement_Folder_Icon = 2131558499;
    public static final int MobiControl_ContentManagement_Header_TextAppearance = 2131558424;
    public static final int MobiControl_ContentManagement_ListView = 2131558505;
    public static final int MobiControl_ContentManagement_List_Button = 2131558500;
    public static final int MobiControl_ContentManagement_List_Row = 2131558497;
    public static final int MobiControl_ContentManagement_Normal_TextAppearance = 2131558423;
    public static final int MobiControl_ContentManagement_SmallBar_TextView = 2131558495;
    /**
     * The MobiControl_Content_ fields take values from 2131558420 to 2131558431, interleaved with
     * the ContentManagement TextAppearance values 2131558422 to 2131558424, so the two groups do
     * not form separate numeric blocks.
     */
    public static final int MobiControl_Content_BottomBar_Text_TextAppearance = 2131558429;
    public static final int MobiControl_Content_FileDetails_TextAppearance = 2131558421;
    public static final int MobiControl_Content_FileName_TextAppearance = 2131558420;
    public static final int MobiControl_Content_File_ProgressBar = 2131558425;
    public static final int MobiControl_Content_SmallBar = 2131558431;
    public static final int MobiControl_Content_SmallBar_TextAppearance = 2131558430;
    public static final int MobiControl_Content_Versions_DateText = 2131558427;
    public static final int MobiControl_Content_Versions_RadioButton = 2131558426;
    public static final int MobiControl_Content_Versions_VersionText = 2131558428;
    public static final int MobiControl_Details = 2131558525;
    public static final int MobiControl_Details_Description = 2131558513;
    public static final int MobiControl_Details_DetailImage = 2131558418;
    public static final int MobiControl_Details_DeviceIcon = 2131558493;
    public static final int MobiControl_Details_ItemSeparator = 2131558519;
    public static final int MobiControl_Details_Primary = 2131558416;
    public static final int MobiControl_Details_Primary_TextAppearance = 2131558412;
    public static final int MobiControl_Details_Secondary = 2131558417;
    public static final int MobiControl_Details_Secondary_TextAppearance = 2131558413;
    /**
     * The NoData name extends the Secondary TextAppearance name above, and the two sit at
     * consecutive values 2131558413 and 2131558414, yet each is an independent constant.
     */
    public static final int MobiControl_Details_Secondary_TextAppearance_NoData = 2131558414;
    public static final int MobiControl_Details_Section = 2131558415;
    public static final int MobiControl_Details_SectionSeparator = 2131558518;
    public static final int MobiControl_Details_Section_TextAppearance = 2131558411;
    /**
     * MobiControl_Enroll_Button (2131558517) and MobiControl_Enrollment_Button (2131558436) are
     * different constants despite the similar names, so using one in place of the other yields a
     * different identifier.
     */
    public static final int MobiControl_Enroll_Button = 2131558517;
    /**
     * The group name MobiControl_Enrollment is 2131558521, while every other Enrollment field
     * falls in the unbroken run 2131558432 to 2131558440.
     */
    public static final int MobiControl_Enrollment = 2131558521;
    public static final int MobiControl_Enrollment_Button = 2131558436;
    public static final int MobiControl_Enrollment_Button_TextAppearance = 2131558440;
    public static final int MobiControl_Enrollment_Editor = 2131558435;
    public static final int MobiControl_Enrollment_Editor_TextAppearance = 2131558439;
    public static final int MobiControl_Enrollment_Logo = 2131558432;
    public static final int MobiControl_Enrollment_ScanButton = 2131558437;
    public static final int MobiControl_Enrollment_Separator = 2131558433;
    public static final int MobiControl_Enrollment_Text = 2131558434;
    public static final int MobiControl_Enrollment_Text_TextAppearance = 2131558438;
    /**
     * The two EventLog fields are adjacent, Date at 2131558487 and Message at 2131558488.
     */
    public static final int MobiControl_EventLog_Date = 2131558487;
    public static final int MobiControl_EventLog_Message = 2131558488;
    public static final int MobiControl_ListFragment = 2131558523;
    public static final int MobiControl_ListView = 2131558482;
    public static final int MobiControl_ListView_Item = 2131558483;
    public static final int MobiControl_List_Button = 2131558486;
    public static final int MobiControl_List_Icon = 2131558485;
    public static final int MobiControl_List_Primary_TextAppearance = 2131558402;
    public static final int MobiControl_List_Row = 2131558484;
    public static final int MobiControl_List_Secondary_TextAppearance = 2131558403;
    public static final int MobiControl_Menu_TextAppearance = 2131558404;
    public static final int MobiControl_Menu_TextAppearanceTitle = 2131558405;
    public static final int MobiControl_Menu_TextView = 2131558481;
    public static final int MobiControl_Menu_Title = 2131558515;
    /**
     * MessageCenter is 2131558527, and the Message_ fields below occupy 2131558441 to 2131558448,
     * except Message_List_Text at 2131558489.
     */
    public static final int MobiControl_MessageCenter = 2131558527;
    public static final int MobiControl_Message_Detail_Text = 2131558446;
    public static final int MobiControl_Message_Detail_Title = 2131558447;
    public static final int MobiControl_Message_Details_Date_TextAppearance = 2131558444;
    public static final int MobiControl_Message_Details_Text_TextAppearance = 2131558443;
    public static final int MobiControl_Message_List_Date = 2131558445;
    public static final int MobiControl_Message_List_Date_TextAppearance = 2131558442;
    public static final int MobiControl_Message_List_Row = 2131558448;
    public static final int MobiControl_Message_List_Text = 2131558489;
    public static final int MobiControl_Message_List_Text_TextAppearance = 2131558441;
    /**
     * The three MobiScan_ control fields hold the highest values in the class, 2131558556 to
     * 2131558558, although they are declared in the middle.
     */
    public static final int MobiControl_MobiScan_ImgButton = 2131558556;
    public static final int MobiControl_MobiScan_Toggle = 2131558557;
    public static final int MobiControl_MobiScan_ProgressBar = 2131558558;
    /**
     * Profile_ListView uses the singular Profile, unlike the Profiles_ fields that follow, so a
     * reference must use this exact spelling; its value 2131558462 lies among theirs.
     */
    public static final int MobiControl_Profile_ListView = 2131558462;
    /**
     * Apart from Profiles_Details at 2131558530, every Profiles_ field lies between 2131558449 and
     * 2131558478.
     */
    public static final int MobiControl_Profiles = 2131558457;
    public static final int MobiControl_Profiles_Details = 2131558530;
    public static final int MobiControl_Profiles_Details_Button = 2131558475;
    public static final int MobiControl_Profiles_Details_InstallButton = 2131558476;
    public static final int MobiControl_Profiles_Details_ItemSeparator = 2131558461;
    public static final int MobiControl_Profiles_Details_List_Name = 2131558470;
    public static final int MobiControl_Profiles_Details_List_Name_TextAppearance = 2131558452;
    public static final int MobiControl_Profiles_Details_List_Row = 2131558465;
    public static final int MobiControl_Profiles_Details_List_Type = 2131558469;
    public static final int MobiControl_Profiles_Details_List_Type_TextAppearance = 2131558451;
    public static final int MobiControl_Profiles_Details_RemoveButton = 2131558477;
    public static final int MobiControl_Profiles_Details_SectionSeparator = 2131558478;
    public static final int MobiControl_Profiles_Details_TableRow = 2131558471;
    public static final int MobiControl_Profiles_Details_Table_Name_TextAppearance = 2131558455;
    public static final int MobiControl_Profiles_Details_Table_Title = 2131558472;
    public static final int MobiControl_Profiles_Details_Table_Value = 2131558473;
    public static final int MobiControl_Profiles_Details_Table_Value_TextAppearance = 2131558456;
    public static final int MobiControl_Profiles_Details_Title = 2131558474;
    public static final int MobiControl_Profiles_Details_Title_TextAppearance = 2131558454;
    public static final int MobiControl_Profiles_ItemSeparator = 2131558460;
    public static final int MobiControl_Profiles_List_Data_Row = 2131558464;
    public static final int MobiControl_Profiles_List_Header = 2131558467;
    public static final int MobiControl_Profiles_List_Header_TextAppearance = 2131558453;
    public static final int MobiControl_Profiles_List_Name = 2131558466;
    public static final int MobiControl_Profiles_List_Name_TextAppearance = 2131558449;
    public static final int MobiControl_Profiles_List_Row = 2131558463;
    public static final int MobiControl_Profiles_List_Status = 2131558468;
    public static final int MobiControl_Profiles_List_Status_TextAppearance = 2131558450;
    public static final int MobiControl_Profiles_SectionSeparator = 2131558458;
    public static final int MobiControl_Profiles_SectionSeparator_Thin = 2131558459;
    public static final int MobiControl_ProgressBar_Horizontal = 2131558410;
    public static final int MobiControl_Splash = 2131558522;
    /**
     * Support is 2131558528, while its member fields are 2131558490 to 2131558492, plus a
     * TextAppearance at 2131558419.
     */
    public static final int MobiControl_Support = 2131558528;
    public static final int MobiControl_Support_CompanyImage = 2131558492;
    public static final int MobiControl_Support_CompanyName = 2131558491;
    public static final int MobiControl_Support_CompanyName_TextAppearance = 2131558419;
    public static final int MobiControl_Support_Secondary = 2131558490;
    public static final int MobiControl_TextAppearance = 2131558401;
    public static final int MobiControl_TextView = 2131558480;
    /**
     * Each MobiScan_KickOff state field equals its KickOff counterpart plus 16; for example Idle
     * is 2131558536 + 16 = 2131558552, and the same offset holds for Item, Active, Complete and
     * Error.
     */
    public static final int MobiScan_KickOff_TextAppearance_Idle = 2131558552;
    public static final int MobiScan_KickOff_TextAppearance_Item = 2131558551;
    public static final int MobiScan_KickOff_TextAppearance_Active = 2131558553;
    public static final int MobiScan_KickOff_TextAppearance_Complete = 2131558554;
    public static final int MobiScan_KickOff_TextAppearance_Error = 2131558555;
    /**
     * The MobiScan text fields do not keep that offset: MobiScan_TextAppearance is 2131558548,
     * seventeen above Kickoff_TextAppearance at 2131558531, and MobiScan_TextAppearance_Title is
     * 2131558547.
     */
    public static final int MobiScan_TextAppearance = 2131558548;
    public static final int MobiScan_TextAppearance_Medium = 2131558550;
    public static final int MobiScan_TextAppearance_Title = 2131558547;
    public static final int MobiScan_TextView = 2131558549;
    /**
     * The two Theme_ fields are not adjacent: Theme_MobiControl is 2131558524 and
     * Theme_Transparent is 2131558546.
     */
    public static final int Theme_MobiControl = 2131558524;
    public static final int Theme_Transparent = 2131558546;
    public static final int Widget_Button_Transparent = 2131558479;
    public static final int general_activity = 2131558540;
    public static final int general_activity_no_animation = 2131558541;
    /**
     * This field (2131558543) is declared before mobiscan_activity_no_animation, which holds the
     * lower value 2131558542.
     */
    public static final int general_activity_no_animation_fullscreen = 2131558543;
    public static final int mobiscan_activity_no_animation = 2131558542;
    /**
     * tableNameCell is declared last but is not the highest value; the next number, 2131558546,
     * already belongs to Theme_Transparent, so a new constant here cannot simply take the last
     * value plus one.
     */
    public static final int tableNameCell = 2131558545;
}
