/*
 * Translates the program's own numeric codes and string keys into Android resource ids and applies
 * them to views with View.setId, so views built in code carry fixed ids that other code can look
 * them up by. Eight static maps are filled once in the static initializer. Four are keyed by
 * integers written inline, and four by strings fetched from StringTable at that moment. Each
 * public setter reads one map per call; setLabelId picks between labelKeys and dynamicKeys. A
 * setter changes the view only when the view is non-null and its key is present, and otherwise
 * returns silently. No code writes the maps after initialization.
 */
package app.ui;

import strings.StringTable;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.truist.authenticator.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static and the class holds no instance state, so callers reach it through the
 * class name and all of them share the same eight maps.
 */
public class ViewIdMapper
{
    /**
     * Caption ids for setTitleFieldId. The keys reuse the numbers of fieldIds (0 to 15 and 100 to
     * 107), so one field code yields both the caption id here and the input id through setFieldId.
     */
    private static final Map<Integer,Integer> titleFieldIds = new HashMap<>();
    /**
     * Input ids for setFieldId. It has the same key set as titleFieldIds plus 999, so that code
     * gets an input id but no caption id.
     */
    private static final Map<Integer,Integer> fieldIds = new HashMap<>();
    /**
     * Screen ids for setViewId. The keys run from 0 to 43 with the gap described on that method.
     */
    private static final Map<Integer,Integer> viewIds = new HashMap<>();
    /**
     * Command ids for setCommandId. The keys fall into bands: small single codes for fixed
     * commands, and numbered runs where base plus n minus one gives the nth id. The runs are 100
     * to 129, 200 to 219, 300 to 319, 400 to 419, 600 to 619, 700 to 719, 1000 to 1005 and 3000 to
     * 3039.
     */
    private static final Map<Integer,Integer> commandIds = new HashMap<>();
    /**
     * The four string-keyed maps take their keys from StringTable during class initialization.
     * This one serves setLabelId for keys that lack the prefix tested there.
     */
    private static final Map<String,Integer>  labelKeys = new HashMap<>();
    /**
     * Read by setDynamicId and by the prefixed branch of setLabelId, so changing an entry here
     * affects both paths.
     */
    private static final Map<String,Integer>  dynamicKeys = new HashMap<>();
    /**
     * Read only by setErrorId.
     */
    private static final Map<String,Integer>  errorKeys = new HashMap<>();
    /**
     * Read only by setPopupId.
     */
    private static final Map<String,Integer>  popupKeys = new HashMap<>();

    static {
        // Runs once, when the class is first initialized and before any setter can execute. The
        // string-keyed maps call StringTable.get here, so StringTable must be able to answer at
        // that point. An exception thrown from it surfaces as ExceptionInInitializerError, and
        // every later use of this class then fails with NoClassDefFoundError. The integer maps
        // depend only on the generated R constants.
        titleFieldIds.put(0,   R.id.title_field_old_password);
        titleFieldIds.put(1,   R.id.title_field_new_password);
        titleFieldIds.put(2,   R.id.title_field_password);
        titleFieldIds.put(3,   R.id.title_field_activation_code);
        titleFieldIds.put(4,   R.id.title_field_user_id);
        titleFieldIds.put(5,   R.id.title_field_activation_password);
        titleFieldIds.put(6,   R.id.title_field_authorization_code);
        titleFieldIds.put(7,   R.id.title_field_identifier);
        titleFieldIds.put(8,   R.id.title_field_erc);
        titleFieldIds.put(9,   R.id.title_field_sns);
        titleFieldIds.put(10,  R.id.title_field_date);
        titleFieldIds.put(11,  R.id.title_field_challenge);
        titleFieldIds.put(12,  R.id.title_field_scanned_image);
        titleFieldIds.put(13,  R.id.title_field_instance_name);
        titleFieldIds.put(14,  R.id.title_field_confirmation_password);
        titleFieldIds.put(15,  R.id.title_field_scanned_image_format);

        // Data-field captions start at 100, not right after 15, so codes 16 to 99 map to nothing.
        // Code 100 plus k gives the caption of data field k plus one; for example, 103 gives field
        // 4.
        titleFieldIds.put(100, R.id.title_field_data_field_1);
        titleFieldIds.put(101, R.id.title_field_data_field_2);
        titleFieldIds.put(102, R.id.title_field_data_field_3);
        titleFieldIds.put(103, R.id.title_field_data_field_4);
        titleFieldIds.put(104, R.id.title_field_data_field_5);
        titleFieldIds.put(105, R.id.title_field_data_field_6);
        titleFieldIds.put(106, R.id.title_field_data_field_7);
        titleFieldIds.put(107, R.id.title_field_data_field_8);

        // Keep these keys aligned with titleFieldIds. A code added only here gives the input an id
        // while its caption keeps whatever id it already had.
        fieldIds.put(0,   R.id.field_old_password);
        fieldIds.put(1,   R.id.field_new_password);
        fieldIds.put(2,   R.id.field_password);
        fieldIds.put(3,   R.id.field_activation_code);
        fieldIds.put(4,   R.id.field_user_id);
        fieldIds.put(5,   R.id.field_activation_password);
        fieldIds.put(6,   R.id.field_authorization_code);
        fieldIds.put(7,   R.id.field_identifier);
        fieldIds.put(8,   R.id.field_erc);
        fieldIds.put(9,   R.id.field_sns);
        fieldIds.put(10,  R.id.field_date);
        fieldIds.put(11,  R.id.field_challenge);
        fieldIds.put(12,  R.id.field_scanned_image);
        fieldIds.put(13,  R.id.field_instance_name);
        fieldIds.put(14,  R.id.field_confirmation_password);
        fieldIds.put(15,  R.id.field_scanned_image_format);

        // The same offset rule as for captions applies: 107 minus 100 plus one gives data field 8,
        // the last one mapped. Code 108 and above is ignored by setFieldId.
        fieldIds.put(100, R.id.field_data_field_1);
        fieldIds.put(101, R.id.field_data_field_2);
        fieldIds.put(102, R.id.field_data_field_3);
        fieldIds.put(103, R.id.field_data_field_4);
        fieldIds.put(104, R.id.field_data_field_5);
        fieldIds.put(105, R.id.field_data_field_6);
        fieldIds.put(106, R.id.field_data_field_7);
        fieldIds.put(107, R.id.field_data_field_8);

        // The only entry with no matching caption, and it lies outside both numbered runs.
        fieldIds.put(999, R.id.field_mocked_qrcode_field);

        // Entries are not inserted in numeric order (9, 28 and 15 come after 27), and this has no
        // effect because a HashMap is searched by key alone. Putting the same code twice would
        // silently keep the later id, so check the whole block before reusing a number.
        viewIds.put(0,  R.id.view_start);
        viewIds.put(1,  R.id.view_actions);
        viewIds.put(2,  R.id.view_application_settings);
        viewIds.put(3,  R.id.view_change_password);
        viewIds.put(4,  R.id.view_digipass_info);
        viewIds.put(5,  R.id.view_eula);
        viewIds.put(6,  R.id.view_input_parameter);
        viewIds.put(7,  R.id.view_tds_list_input_parameter);
        viewIds.put(8,  R.id.view_tds_detail_input_parameter);
        // Codes 9, 10 and 12 are put further down; 11 is never put.
        viewIds.put(13, R.id.view_pending_transaction);
        viewIds.put(14, R.id.view_provider_info);
        viewIds.put(17, R.id.view_qrcode_signature);
        viewIds.put(18, R.id.view_result);
        viewIds.put(19, R.id.view_token_derivation_input_parameter);
        viewIds.put(20, R.id.view_tds_result);
        viewIds.put(21, R.id.view_select_activation);
        viewIds.put(22, R.id.view_synchronize_time_manual);
        viewIds.put(23, R.id.view_token_derivation);
        viewIds.put(24, R.id.view_re_token_derivation);
        viewIds.put(25, R.id.view_multi_instance);
        viewIds.put(26, R.id.view_rename_instance);
        viewIds.put(27, R.id.view_language_selection);
        // From here the entries are grouped by screen family rather than by number, which is why
        // the codes jump between 9, 28, 15 and 30.
        viewIds.put(9,  R.id.view_offline_activation);
        viewIds.put(28, R.id.view_offline_activation_password);
        viewIds.put(15, R.id.view_qrcode_activation);
        viewIds.put(30, R.id.view_qrcode_activation_password);
        viewIds.put(16, R.id.view_qrcode_activation_flashing);
        viewIds.put(12, R.id.view_online_activation);
        viewIds.put(29, R.id.view_online_activation_password);
        viewIds.put(10, R.id.view_online_activation_credential);
        viewIds.put(37, R.id.view_multidevice_activation_extra_data);
        viewIds.put(35, R.id.view_multidevice_activation_instance);
        viewIds.put(36, R.id.view_multidevice_activation_instance_flashing);
        viewIds.put(32, R.id.view_multidevice_activation_license_credential);
        viewIds.put(33, R.id.view_multidevice_activation_license_credential_flashing);
        viewIds.put(34, R.id.view_multidevice_activation_license_flashing);
        viewIds.put(31, R.id.view_restart_after_warning);
        viewIds.put(38, R.id.view_secure_channel_action_flashing);
        viewIds.put(39, R.id.view_secure_channel_action_input_parameter);
        viewIds.put(40, R.id.view_secure_channel_action_result);
        viewIds.put(41, R.id.view_activation_offline_help);
        viewIds.put(42, R.id.view_action_offline_help);
        viewIds.put(43, R.id.view_settings_offline_help);

        // Code 0 is the only command below 5. Codes 1 to 4 have no entry, so setCommandId leaves
        // views given those codes unchanged.
        commandIds.put(0,    R.id.command_cancel);

        // Six activation commands at 1000 to 1005; code 1006 has no entry and is ignored.
        commandIds.put(1000, R.id.command_activation_1);
        commandIds.put(1001, R.id.command_activation_2);
        commandIds.put(1002, R.id.command_activation_3);
        commandIds.put(1003, R.id.command_activation_4);
        commandIds.put(1004, R.id.command_activation_5);
        commandIds.put(1005, R.id.command_activation_6);

        // Codes 5, 6 and 7 sit between code 0 and the single codes that resume at 8 further down.
        commandIds.put(5,    R.id.command_later);
        commandIds.put(6,    R.id.command_always);
        commandIds.put(7,    R.id.command_never);

        // Thirty action commands: code 100 plus k gives action k plus one, so 129 gives action 30,
        // the highest. Code 130 has no entry.
        commandIds.put(100,  R.id.command_action_1);
        commandIds.put(101,  R.id.command_action_2);
        commandIds.put(102,  R.id.command_action_3);
        commandIds.put(103,  R.id.command_action_4);
        commandIds.put(104,  R.id.command_action_5);
        commandIds.put(105,  R.id.command_action_6);
        commandIds.put(106,  R.id.command_action_7);
        commandIds.put(107,  R.id.command_action_8);
        commandIds.put(108,  R.id.command_action_9);
        commandIds.put(109,  R.id.command_action_10);
        commandIds.put(110,  R.id.command_action_11);
        commandIds.put(111,  R.id.command_action_12);
        commandIds.put(112,  R.id.command_action_13);
        commandIds.put(113,  R.id.command_action_14);
        commandIds.put(114,  R.id.command_action_15);
        commandIds.put(115,  R.id.command_action_16);
        commandIds.put(116,  R.id.command_action_17);
        commandIds.put(117,  R.id.command_action_18);
        commandIds.put(118,  R.id.command_action_19);
        commandIds.put(119,  R.id.command_action_20);
        commandIds.put(120,  R.id.command_action_21);
        commandIds.put(121,  R.id.command_action_22);
        commandIds.put(122,  R.id.command_action_23);
        commandIds.put(123,  R.id.command_action_24);
        commandIds.put(124,  R.id.command_action_25);
        commandIds.put(125,  R.id.command_action_26);
        commandIds.put(126,  R.id.command_action_27);
        commandIds.put(127,  R.id.command_action_28);
        commandIds.put(128,  R.id.command_action_29);
        commandIds.put(129,  R.id.command_action_30);

        // The single-code run continues at 8, 9 and 10 and again from 11 below. Keys 22, 24 and 28
        // are never put, so those codes are ignored.
        commandIds.put(8,    R.id.command_tds);
        commandIds.put(9,    R.id.command_settings);
        commandIds.put(10,   R.id.command_online);

        // Twenty pending-transaction commands at 200 to 219, using the same offset rule; for
        // example, 209 gives the tenth.
        commandIds.put(200,  R.id.command_pending_transaction_1);
        commandIds.put(201,  R.id.command_pending_transaction_2);
        commandIds.put(202,  R.id.command_pending_transaction_3);
        commandIds.put(203,  R.id.command_pending_transaction_4);
        commandIds.put(204,  R.id.command_pending_transaction_5);
        commandIds.put(205,  R.id.command_pending_transaction_6);
        commandIds.put(206,  R.id.command_pending_transaction_7);
        commandIds.put(207,  R.id.command_pending_transaction_8);
        commandIds.put(208,  R.id.command_pending_transaction_9);
        commandIds.put(209,  R.id.command_pending_transaction_10);
        commandIds.put(210,  R.id.command_pending_transaction_11);
        commandIds.put(211,  R.id.command_pending_transaction_12);
        commandIds.put(212,  R.id.command_pending_transaction_13);
        commandIds.put(213,  R.id.command_pending_transaction_14);
        commandIds.put(214,  R.id.command_pending_transaction_15);
        commandIds.put(215,  R.id.command_pending_transaction_16);
        commandIds.put(216,  R.id.command_pending_transaction_17);
        commandIds.put(217,  R.id.command_pending_transaction_18);
        commandIds.put(218,  R.id.command_pending_transaction_19);
        commandIds.put(219,  R.id.command_pending_transaction_20);

        // Singles 11 to 21 and 23 complete the low range; 22 is skipped.
        commandIds.put(11,   R.id.command_provider_info);
        commandIds.put(12,   R.id.command_digipass_info);
        commandIds.put(13,   R.id.command_change_password);
        commandIds.put(14,   R.id.command_reactivation);
        commandIds.put(15,   R.id.command_sync_time_manual);
        commandIds.put(16,   R.id.command_sync_time_auto);
        commandIds.put(17,   R.id.command_ok);
        commandIds.put(18,   R.id.command_start);
        commandIds.put(19,   R.id.command_token_derivation);
        commandIds.put(20,   R.id.command_dpplus_enable);
        commandIds.put(21,   R.id.command_dpplus);
        commandIds.put(23,   R.id.command_select);

        // A single code in the 2000 band, separate from the activation run at 1000.
        commandIds.put(2000, R.id.command_online_help_activation);

        // Twenty instance commands at 300 to 319; 300 gives the first and 319 the twentieth.
        commandIds.put(300,  R.id.command_instance_1);
        commandIds.put(301,  R.id.command_instance_2);
        commandIds.put(302,  R.id.command_instance_3);
        commandIds.put(303,  R.id.command_instance_4);
        commandIds.put(304,  R.id.command_instance_5);
        commandIds.put(305,  R.id.command_instance_6);
        commandIds.put(306,  R.id.command_instance_7);
        commandIds.put(307,  R.id.command_instance_8);
        commandIds.put(308,  R.id.command_instance_9);
        commandIds.put(309,  R.id.command_instance_10);
        commandIds.put(310,  R.id.command_instance_11);
        commandIds.put(311,  R.id.command_instance_12);
        commandIds.put(312,  R.id.command_instance_13);
        commandIds.put(313,  R.id.command_instance_14);
        commandIds.put(314,  R.id.command_instance_15);
        commandIds.put(315,  R.id.command_instance_16);
        commandIds.put(316,  R.id.command_instance_17);
        commandIds.put(317,  R.id.command_instance_18);
        commandIds.put(318,  R.id.command_instance_19);
        commandIds.put(319,  R.id.command_instance_20);

        // Codes 25 to 27 continue the singles; 28 has no entry.
        commandIds.put(25,   R.id.command_add_instance);
        commandIds.put(26,   R.id.command_rename_instance);
        commandIds.put(27,   R.id.command_delete_instance);

        // Code 500 is the only entry in its band, and 29 is another single; neither belongs to a
        // numbered run.
        commandIds.put(500,  R.id.command_secure_channel_action);
        commandIds.put(29,   R.id.command_timer_finished);

        // Twenty language choices at 400 to 419; for example, 404 gives the fifth.
        commandIds.put(400,  R.id.command_language_selection_1);
        commandIds.put(401,  R.id.command_language_selection_2);
        commandIds.put(402,  R.id.command_language_selection_3);
        commandIds.put(403,  R.id.command_language_selection_4);
        commandIds.put(404,  R.id.command_language_selection_5);
        commandIds.put(405,  R.id.command_language_selection_6);
        commandIds.put(406,  R.id.command_language_selection_7);
        commandIds.put(407,  R.id.command_language_selection_8);
        commandIds.put(408,  R.id.command_language_selection_9);
        commandIds.put(409,  R.id.command_language_selection_10);
        commandIds.put(410,  R.id.command_language_selection_11);
        commandIds.put(411,  R.id.command_language_selection_12);
        commandIds.put(412,  R.id.command_language_selection_13);
        commandIds.put(413,  R.id.command_language_selection_14);
        commandIds.put(414,  R.id.command_language_selection_15);
        commandIds.put(415,  R.id.command_language_selection_16);
        commandIds.put(416,  R.id.command_language_selection_17);
        commandIds.put(417,  R.id.command_language_selection_18);
        commandIds.put(418,  R.id.command_language_selection_19);
        commandIds.put(419,  R.id.command_language_selection_20);

        // The longest run, with forty entries from 3000 to 3039. Code 3039 gives the fortieth and
        // 3040 is ignored.
        commandIds.put(3000, R.id.command_activation_offline_help_1);
        commandIds.put(3001, R.id.command_activation_offline_help_2);
        commandIds.put(3002, R.id.command_activation_offline_help_3);
        commandIds.put(3003, R.id.command_activation_offline_help_4);
        commandIds.put(3004, R.id.command_activation_offline_help_5);
        commandIds.put(3005, R.id.command_activation_offline_help_6);
        commandIds.put(3006, R.id.command_activation_offline_help_7);
        commandIds.put(3007, R.id.command_activation_offline_help_8);
        commandIds.put(3008, R.id.command_activation_offline_help_9);
        commandIds.put(3009, R.id.command_activation_offline_help_10);
        commandIds.put(3010, R.id.command_activation_offline_help_11);
        commandIds.put(3011, R.id.command_activation_offline_help_12);
        commandIds.put(3012, R.id.command_activation_offline_help_13);
        commandIds.put(3013, R.id.command_activation_offline_help_14);
        commandIds.put(3014, R.id.command_activation_offline_help_15);
        commandIds.put(3015, R.id.command_activation_offline_help_16);
        commandIds.put(3016, R.id.command_activation_offline_help_17);
        commandIds.put(3017, R.id.command_activation_offline_help_18);
        commandIds.put(3018, R.id.command_activation_offline_help_19);
        commandIds.put(3019, R.id.command_activation_offline_help_20);
        commandIds.put(3020, R.id.command_activation_offline_help_21);
        commandIds.put(3021, R.id.command_activation_offline_help_22);
        commandIds.put(3022, R.id.command_activation_offline_help_23);
        commandIds.put(3023, R.id.command_activation_offline_help_24);
        commandIds.put(3024, R.id.command_activation_offline_help_25);
        commandIds.put(3025, R.id.command_activation_offline_help_26);
        commandIds.put(3026, R.id.command_activation_offline_help_27);
        commandIds.put(3027, R.id.command_activation_offline_help_28);
        commandIds.put(3028, R.id.command_activation_offline_help_29);
        commandIds.put(3029, R.id.command_activation_offline_help_30);
        commandIds.put(3030, R.id.command_activation_offline_help_31);
        commandIds.put(3031, R.id.command_activation_offline_help_32);
        commandIds.put(3032, R.id.command_activation_offline_help_33);
        commandIds.put(3033, R.id.command_activation_offline_help_34);
        commandIds.put(3034, R.id.command_activation_offline_help_35);
        commandIds.put(3035, R.id.command_activation_offline_help_36);
        commandIds.put(3036, R.id.command_activation_offline_help_37);
        commandIds.put(3037, R.id.command_activation_offline_help_38);
        commandIds.put(3038, R.id.command_activation_offline_help_39);
        commandIds.put(3039, R.id.command_activation_offline_help_40);

        // Twenty entries from 600 to 619 under the same offset rule; this band is independent of
        // the 3000 run above.
        commandIds.put(600,  R.id.command_action_offline_help_1);
        commandIds.put(601,  R.id.command_action_offline_help_2);
        commandIds.put(602,  R.id.command_action_offline_help_3);
        commandIds.put(603,  R.id.command_action_offline_help_4);
        commandIds.put(604,  R.id.command_action_offline_help_5);
        commandIds.put(605,  R.id.command_action_offline_help_6);
        commandIds.put(606,  R.id.command_action_offline_help_7);
        commandIds.put(607,  R.id.command_action_offline_help_8);
        commandIds.put(608,  R.id.command_action_offline_help_9);
        commandIds.put(609,  R.id.command_action_offline_help_10);
        commandIds.put(610,  R.id.command_action_offline_help_11);
        commandIds.put(611,  R.id.command_action_offline_help_12);
        commandIds.put(612,  R.id.command_action_offline_help_13);
        commandIds.put(613,  R.id.command_action_offline_help_14);
        commandIds.put(614,  R.id.command_action_offline_help_15);
        commandIds.put(615,  R.id.command_action_offline_help_16);
        commandIds.put(616,  R.id.command_action_offline_help_17);
        commandIds.put(617,  R.id.command_action_offline_help_18);
        commandIds.put(618,  R.id.command_action_offline_help_19);
        commandIds.put(619,  R.id.command_action_offline_help_20);

        // Twenty entries from 700 to 719. The highest command code overall is still 3039 from the
        // earlier run.
        commandIds.put(700,  R.id.command_settings_offline_help_1);
        commandIds.put(701,  R.id.command_settings_offline_help_2);
        commandIds.put(702,  R.id.command_settings_offline_help_3);
        commandIds.put(703,  R.id.command_settings_offline_help_4);
        commandIds.put(704,  R.id.command_settings_offline_help_5);
        commandIds.put(705,  R.id.command_settings_offline_help_6);
        commandIds.put(706,  R.id.command_settings_offline_help_7);
        commandIds.put(707,  R.id.command_settings_offline_help_8);
        commandIds.put(708,  R.id.command_settings_offline_help_9);
        commandIds.put(709,  R.id.command_settings_offline_help_10);
        commandIds.put(710,  R.id.command_settings_offline_help_11);
        commandIds.put(711,  R.id.command_settings_offline_help_12);
        commandIds.put(712,  R.id.command_settings_offline_help_13);
        commandIds.put(713,  R.id.command_settings_offline_help_14);
        commandIds.put(714,  R.id.command_settings_offline_help_15);
        commandIds.put(715,  R.id.command_settings_offline_help_16);
        commandIds.put(716,  R.id.command_settings_offline_help_17);
        commandIds.put(717,  R.id.command_settings_offline_help_18);
        commandIds.put(718,  R.id.command_settings_offline_help_19);
        commandIds.put(719,  R.id.command_settings_offline_help_20);

        // Keys are whatever strings StringTable returns for the consecutive indices 4951 to 4992,
        // paired in order with the label ids. If two indices returned equal strings, the later put
        // would replace the earlier one, and that label id could no longer be reached.
        labelKeys.put(StringTable.get(4951),                                    R.id.label_GetActivationDataWaitMessage);
        labelKeys.put(StringTable.get(4952),                                    R.id.label_OnlineServerActivationWaitMessage);
        labelKeys.put(StringTable.get(4953),                                    R.id.label_ResultResponse);
        labelKeys.put(StringTable.get(4954),                                    R.id.label_ResultHostCode);
        labelKeys.put(StringTable.get(4955),                                    R.id.label_ResultRemainingTime);
        labelKeys.put(StringTable.get(4956),                                    R.id.label_ClipboardCopyResponse);
        labelKeys.put(StringTable.get(4957),                                    R.id.label_ClipboardCopyHostCode);
        labelKeys.put(StringTable.get(4958),                                    R.id.label_ClipboardCopySerial);
        labelKeys.put(StringTable.get(4959),                                    R.id.label_TDSChoiceMessage);
        labelKeys.put(StringTable.get(4960),                                    R.id.label_TDSChoiceAlways);
        labelKeys.put(StringTable.get(4961),                                    R.id.label_TDSChoiceNever);
        labelKeys.put(StringTable.get(4962),                                    R.id.label_TDSChoiceLater);
        labelKeys.put(StringTable.get(4963),                                    R.id.label_GetTDSListWaitMessage);
        labelKeys.put(StringTable.get(4964),                                    R.id.label_TransactionValidationtWaitMessage);
        labelKeys.put(StringTable.get(4965),                                    R.id.label_ReceivedHostCode);
        labelKeys.put(StringTable.get(4966),                                    R.id.label_GetServerTimeWaitMessage);
        labelKeys.put(StringTable.get(4967),                                    R.id.label_ServerTime);

        // The index sequence continues without gaps across the blank-line groups, which carry no
        // meaning for the map.
        labelKeys.put(StringTable.get(4968),                                    R.id.label_SerialNumber);
        labelKeys.put(StringTable.get(4969),                                    R.id.label_ApplicationCounter);
        labelKeys.put(StringTable.get(4970),                                    R.id.label_PhoneGMTTime);
        labelKeys.put(StringTable.get(4971),                                    R.id.label_ClientServerTimeShift);
        labelKeys.put(StringTable.get(4972),                                    R.id.label_RegistrationIdentifier);
        labelKeys.put(StringTable.get(4973),                                    R.id.label_UserIdentifier);
        labelKeys.put(StringTable.get(4974),                                    R.id.label_ProviderInfo);
        labelKeys.put(StringTable.get(4975),                                    R.id.label_Build);

        // Indices 4976 and 4977 continue the run; each put adds one key unless its string equals
        // an earlier one.
        labelKeys.put(StringTable.get(4976),                                    R.id.label_EnableMessage);
        labelKeys.put(StringTable.get(4977),                                    R.id.label_ConfirmationMessage);

        // Indices 4978 and 4979 follow in order, as before.
        labelKeys.put(StringTable.get(4978),                                    R.id.label_MultiDeviceLicenseActivationSuccess);
        labelKeys.put(StringTable.get(4979),                                    R.id.label_MultiDeviceLicenseActivationScanImageMessage);

        // Indices 4980 to 4984 follow; this group has the same single-map ownership as the rest of
        // labelKeys.
        labelKeys.put(StringTable.get(4980),                                    R.id.label_ReplaceInstanceConfirmationMessage);
        labelKeys.put(StringTable.get(4981),                                    R.id.label_WarningMessage);
        labelKeys.put(StringTable.get(4982),                                    R.id.label_PressOkMessage);
        labelKeys.put(StringTable.get(4983),                                    R.id.label_DeleteInstanceConfirmationMessage);
        labelKeys.put(StringTable.get(4984),                                    R.id.label_InternalValidationWaitMessage);

        // Eight numbered label ids at indices 4985 to 4992 close the labelKeys run; label n uses
        // index 4984 plus n. dynamicKeys holds a matching numbered set from index 4998.
        labelKeys.put(StringTable.get(4985),                                    R.id.label_ApplicationCounter_1);
        labelKeys.put(StringTable.get(4986),                                    R.id.label_ApplicationCounter_2);
        labelKeys.put(StringTable.get(4987),                                    R.id.label_ApplicationCounter_3);
        labelKeys.put(StringTable.get(4988),                                    R.id.label_ApplicationCounter_4);
        labelKeys.put(StringTable.get(4989),                                    R.id.label_ApplicationCounter_5);
        labelKeys.put(StringTable.get(4990),                                    R.id.label_ApplicationCounter_6);
        labelKeys.put(StringTable.get(4991),                                    R.id.label_ApplicationCounter_7);
        labelKeys.put(StringTable.get(4992),                                    R.id.label_ApplicationCounter_8);

        // dynamicKeys continues the index sequence at 4993, directly after the last label index,
        // and ends at 5017.
        dynamicKeys.put(StringTable.get(4993),                                  R.id.dynamic_ResultResponse);
        dynamicKeys.put(StringTable.get(4994),                                  R.id.dynamic_ResultHostCode);
        dynamicKeys.put(StringTable.get(4995),                                  R.id.dynamic_TDSList);
        dynamicKeys.put(StringTable.get(4996),                                  R.id.dynamic_TDSDetails);
        dynamicKeys.put(StringTable.get(4997),                                  R.id.dynamic_SerialNumber);
        // Numbered entries 1 to 8 sit at indices 4998 to 5005, so entry n uses index 4997 plus n;
        // for example, index 5002 pairs with entry 5.
        dynamicKeys.put(StringTable.get(4998),                                  R.id.dynamic_ApplicationCounter_1);
        dynamicKeys.put(StringTable.get(4999),                                  R.id.dynamic_ApplicationCounter_2);
        dynamicKeys.put(StringTable.get(5000),                                  R.id.dynamic_ApplicationCounter_3);
        dynamicKeys.put(StringTable.get(5001),                                  R.id.dynamic_ApplicationCounter_4);
        dynamicKeys.put(StringTable.get(5002),                                  R.id.dynamic_ApplicationCounter_5);
        dynamicKeys.put(StringTable.get(5003),                                  R.id.dynamic_ApplicationCounter_6);
        dynamicKeys.put(StringTable.get(5004),                                  R.id.dynamic_ApplicationCounter_7);
        dynamicKeys.put(StringTable.get(5005),                                  R.id.dynamic_ApplicationCounter_8);
        dynamicKeys.put(StringTable.get(5006),                                  R.id.dynamic_PhoneGMTTime);
        dynamicKeys.put(StringTable.get(5007),                                  R.id.dynamic_ClientServerTimeShift);
        dynamicKeys.put(StringTable.get(5008),                                  R.id.dynamic_RegistrationIdentifier);
        dynamicKeys.put(StringTable.get(5009),                                  R.id.dynamic_UserIdentifier);
        dynamicKeys.put(StringTable.get(5010),                                  R.id.dynamic_Build);
        dynamicKeys.put(StringTable.get(5011),                                  R.id.dynamic_InstanceList);
        dynamicKeys.put(StringTable.get(5012),                                  R.id.dynamic_LanguageList);
        dynamicKeys.put(StringTable.get(5013),                                  R.id.dynamic_DeviceCode);
        dynamicKeys.put(StringTable.get(5014),                                  R.id.dynamic_Title);
        dynamicKeys.put(StringTable.get(5015),                                  R.id.dynamic_Keys);
        dynamicKeys.put(StringTable.get(5016),                                  R.id.dynamic_Values);
        dynamicKeys.put(StringTable.get(5017),                                  R.id.dynamic_FreeText);

        // errorKeys takes indices 5018 to 5105, the longest of the string-keyed runs.
        errorKeys.put(StringTable.get(5018),                                    R.id.error_IdentifierEmpty);
        errorKeys.put(StringTable.get(5019),                                    R.id.error_AuthorizationCodeEmpty);
        errorKeys.put(StringTable.get(5020),                                    R.id.error_AuthorizationCodeInvalid);
        errorKeys.put(StringTable.get(5021),                                    R.id.error_ActivationDataMissing);
        errorKeys.put(StringTable.get(5022),                                    R.id.error_ActivationDataInconsistent);
        errorKeys.put(StringTable.get(5023),                                    R.id.error_ActivationDataIncorrectLength);
        errorKeys.put(StringTable.get(5024),                                    R.id.error_ActivationDataIncorrectFormat);

        // The run continues at 5025 with no gap; the blank lines only group entries visually.
        errorKeys.put(StringTable.get(5025),                                    R.id.error_EventReactivationCounterIncorrectLength);
        errorKeys.put(StringTable.get(5026),                                    R.id.error_EventReactivationCounterIncorrectFormat);
        errorKeys.put(StringTable.get(5027),                                    R.id.error_EventReactivationCounterInvalid);
        errorKeys.put(StringTable.get(5028),                                    R.id.error_ActivationPasswordEmpty);
        errorKeys.put(StringTable.get(5029),                                    R.id.error_ActivationPasswordInvalid);
        errorKeys.put(StringTable.get(5030),                                    R.id.error_PasswordWeak);
        errorKeys.put(StringTable.get(5031),                                    R.id.error_ConfirmationPasswordIncorrect);

        // Indices 5032 to 5041 follow in order.
        errorKeys.put(StringTable.get(5032),                                    R.id.error_UserIdentifierEmpty);
        errorKeys.put(StringTable.get(5033),                                    R.id.error_ChallengeEmpty);
        errorKeys.put(StringTable.get(5034),                                    R.id.error_StaticVectorIncorrectLength);
        errorKeys.put(StringTable.get(5035),                                    R.id.error_StaticVectorIncorrectFormat);
        errorKeys.put(StringTable.get(5036),                                    R.id.error_SerialNumberSuffixEmpty);
        errorKeys.put(StringTable.get(5037),                                    R.id.error_SerialNumberSuffixIncorrectLength);
        errorKeys.put(StringTable.get(5038),                                    R.id.error_ActivationCodeEmpty);
        errorKeys.put(StringTable.get(5039),                                    R.id.error_ActivationCodeIncorrectLength);
        errorKeys.put(StringTable.get(5040),                                    R.id.error_ActivationCodeIncorrectFormat);
        errorKeys.put(StringTable.get(5041),                                    R.id.error_ActivationCodeInvalid);

        // Indices 5042 to 5051 follow in order.
        errorKeys.put(StringTable.get(5042),                                    R.id.error_ImageInvalid);
        errorKeys.put(StringTable.get(5043),                                    R.id.error_ChallengeTooShort);
        errorKeys.put(StringTable.get(5044),                                    R.id.error_ChallengeTooLong);
        errorKeys.put(StringTable.get(5045),                                    R.id.error_PasswordWrong);
        errorKeys.put(StringTable.get(5046),                                    R.id.error_PasswordCharactersNotAlphanumeric);
        errorKeys.put(StringTable.get(5047),                                    R.id.error_PasswordCharactersNotNumeric);
        errorKeys.put(StringTable.get(5048),                                    R.id.error_NewPasswordCharactersNotAlphanumeric);
        errorKeys.put(StringTable.get(5049),                                    R.id.error_NewPasswordCharactersNotNumeric);
        errorKeys.put(StringTable.get(5050),                                    R.id.error_OldPasswordCharactersNotAlphanumeric);
        errorKeys.put(StringTable.get(5051),                                    R.id.error_OldPasswordCharactersNotNumeric);

        // Eight per-field entries at indices 5052 to 5059; data field n uses index 5051 plus n,
        // matching the eight data fields in fieldIds.
        errorKeys.put(StringTable.get(5052),                                    R.id.error_DataField1TooShort);
        errorKeys.put(StringTable.get(5053),                                    R.id.error_DataField2TooShort);
        errorKeys.put(StringTable.get(5054),                                    R.id.error_DataField3TooShort);
        errorKeys.put(StringTable.get(5055),                                    R.id.error_DataField4TooShort);
        errorKeys.put(StringTable.get(5056),                                    R.id.error_DataField5TooShort);
        errorKeys.put(StringTable.get(5057),                                    R.id.error_DataField6TooShort);
        errorKeys.put(StringTable.get(5058),                                    R.id.error_DataField7TooShort);
        errorKeys.put(StringTable.get(5059),                                    R.id.error_DataField8TooShort);

        // The sequence picks up at 5060 and runs unbroken through 5070 in this group.
        errorKeys.put(StringTable.get(5060),                                    R.id.error_DataFieldsNotContiguous);
        errorKeys.put(StringTable.get(5061),                                    R.id.error_DataFieldsCharactersInvalid);
        errorKeys.put(StringTable.get(5062),                                    R.id.error_TDSListEmpty);
        errorKeys.put(StringTable.get(5063),                                    R.id.error_TDSInvalidDataFields);
        errorKeys.put(StringTable.get(5064),                                    R.id.error_TDSInvalidDataFieldsNumber);
        errorKeys.put(StringTable.get(5065),                                    R.id.error_OldPasswordEmpty);
        errorKeys.put(StringTable.get(5066),                                    R.id.error_OldPasswordTooShort);
        errorKeys.put(StringTable.get(5067),                                    R.id.error_NewPasswordEmpty);
        errorKeys.put(StringTable.get(5068),                                    R.id.error_NewPasswordTooShort);
        errorKeys.put(StringTable.get(5069),                                    R.id.error_PasswordEmpty);
        errorKeys.put(StringTable.get(5070),                                    R.id.error_PasswordTooShort);

        // Indices 5071 to 5082 follow; setErrorId treats these the same as the input-related
        // entries above.
        errorKeys.put(StringTable.get(5071),                                    R.id.error_ApplicationLocked);
        errorKeys.put(StringTable.get(5072),                                    R.id.error_NetworkNotReachable);
        errorKeys.put(StringTable.get(5073),                                    R.id.error_HttpError);
        errorKeys.put(StringTable.get(5074),                                    R.id.error_InternalValidationError);
        errorKeys.put(StringTable.get(5075),                                    R.id.error_CouldNotParseHTTPResponse);
        errorKeys.put(StringTable.get(5076),                                    R.id.error_CouldNotInitializeServerTime);
        errorKeys.put(StringTable.get(5077),                                    R.id.error_AutoLaunchError);
        errorKeys.put(StringTable.get(5078),                                    R.id.error_AutoLaunchSerialNumberNotFound);
        errorKeys.put(StringTable.get(5079),                                    R.id.error_InstanceNameEmpty);
        errorKeys.put(StringTable.get(5080),                                    R.id.error_InstanceNameAlreadyUsed);
        errorKeys.put(StringTable.get(5081),                                    R.id.error_SerialNumberAlreadyActivated);
        errorKeys.put(StringTable.get(5082),                                    R.id.error_RootDetection);

        // Indices 5083 to 5085.
        errorKeys.put(StringTable.get(5083),                                    R.id.error_InternalError);
        errorKeys.put(StringTable.get(5084),                                    R.id.error_TokenDerivationNotSupported);
        errorKeys.put(StringTable.get(5085),                                    R.id.error_SVModified);

        // Indices 5086 to 5089 begin the four-group stretch that ends at 5105.
        errorKeys.put(StringTable.get(5086),                                    R.id.error_MultiDeviceActivationCryptoApplicationIndexIncorrect);
        errorKeys.put(StringTable.get(5087),                                    R.id.error_MultiDeviceLicenseActivationMessageImageNotValid);
        errorKeys.put(StringTable.get(5088),                                    R.id.error_MultiDeviceLicenseActivationMessageSignatureNotValid);
        errorKeys.put(StringTable.get(5089),                                    R.id.error_MultiDeviceLicenseActivationMessageGroupIncorrect);

        errorKeys.put(StringTable.get(5090),                                    R.id.error_MultiDeviceInstanceActivationMessageImageNotValid);
        errorKeys.put(StringTable.get(5091),                                    R.id.error_MultiDeviceInstanceActivationMessageLicenseIncorrect);
        errorKeys.put(StringTable.get(5092),                                    R.id.error_MultiDeviceInstanceActivationMessageSignatureNotValid);
        errorKeys.put(StringTable.get(5093),                                    R.id.error_MultiDeviceInstanceActivationMessageDeviceIdIncorrect);
        errorKeys.put(StringTable.get(5094),                                    R.id.error_ReplaceInstanceNotPermitted);
        errorKeys.put(StringTable.get(5095),                                    R.id.error_MultiInstanceNotPermitted);
        errorKeys.put(StringTable.get(5096),                                    R.id.error_CameraMandatory);

        // Indices 5097 to 5101 follow in order.
        errorKeys.put(StringTable.get(5097),                                    R.id.error_TransactionMessageImageNotValid);
        errorKeys.put(StringTable.get(5098),                                    R.id.error_TransactionMessageLicenseIncorrect);
        errorKeys.put(StringTable.get(5099),                                    R.id.error_TransactionMessageSignatureNotValid);
        errorKeys.put(StringTable.get(5100),                                    R.id.error_TransactionMessageNotValid);
        errorKeys.put(StringTable.get(5101),                                    R.id.error_TransactionMessageCryptoApplicationIndexIncorrect);

        // Indices 5102 to 5105 are the last error entries; the next index goes to popupKeys.
        errorKeys.put(StringTable.get(5102),                                    R.id.error_DeactivateMessageLicenseIncorrect);
        errorKeys.put(StringTable.get(5103),                                    R.id.error_DeactivateMessageSignatureNotValid);
        errorKeys.put(StringTable.get(5104),                                    R.id.error_DeactivateMessageInstanceIncorrect);
        errorKeys.put(StringTable.get(5105),                                    R.id.error_DeactivateMessageNotValid);

        // popupKeys takes indices 5106 to 5113. The next two indices, 5114 and 5115, are not map
        // keys; setLabelId reads them on every call instead.
        popupKeys.put(StringTable.get(5106),                                    R.id.popup_biometricSensorActivation);
        popupKeys.put(StringTable.get(5107),                                    R.id.popup_biometricSensorDeactivation);
        popupKeys.put(StringTable.get(5108),                                    R.id.popup_deactivation);
        popupKeys.put(StringTable.get(5109),                                    R.id.popup_deleteInstance);
        popupKeys.put(StringTable.get(5110),                                    R.id.popup_dpplusEnable);
        popupKeys.put(StringTable.get(5111),                                    R.id.popup_replaceInstance);
        popupKeys.put(StringTable.get(5112),                                    R.id.popup_tdsChoice);

        // The last popup entry, at index 5113. It is an ordinary member of the same map despite
        // the blank line above it.
        popupKeys.put(StringTable.get(5113),                                    R.id.popup_mockedQRCode);
    }

    /**
     * Gives a view the dynamic id registered for key. An unknown key or a null view leaves
     * everything unchanged. Nothing is returned or thrown either way, so a caller cannot tell from
     * this call whether the id was applied.
     */
    public static void setDynamicId(View view, final String key)
    {
        // The key is tested first, so a null view still costs one map lookup. The get after
        // containsKey cannot return null, because every value was put as an autoboxed R constant
        // and no code writes the maps afterwards, so unboxing into setId's int always succeeds.
        if(dynamicKeys.containsKey(key) && view != null)
            view.setId(dynamicKeys.get(key));
    }

    /**
     * Same contract as setDynamicId but reads errorKeys, so the same string passed to both methods
     * can yield different ids, or an id from only one of them.
     */
    public static void setErrorId(View view, final String key)
    {
        // setId overwrites any id the view already had, including one assigned from a layout, so
        // lookups by the old id no longer find this view.
        if(errorKeys.containsKey(key) && view != null)
            view.setId(errorKeys.get(key));
    }

    /**
     * Accepts only an EditText; captions take the same numeric code through setTitleFieldId.
     */
    public static void setFieldId(EditText editText, final int fieldId)
    {
        // Codes 16 to 99 and 108 to 998 are absent, so those fields keep their current ids. Code
        // 999 is the one code here with no caption counterpart.
        if(fieldIds.containsKey(fieldId) && editText != null) {
            editText.setId(fieldIds.get(fieldId));
        }
    }

    /**
     * Maps a command code from commandIds to the view's id. Unmapped codes are ignored.
     */
    public static void setCommandId(View view, final int commandId)
    {
        // The int is boxed to an Integer for the lookup, and Integer keys compare by value. For
        // example, 17 resolves to command_ok, while 22 matches nothing and leaves the view as it
        // was.
        if(commandIds.containsKey(commandId) && view != null) {
            view.setId(commandIds.get(commandId));
        }
    }

    /**
     * Sets a label id, resolving the key through one of two maps depending on whether it starts
     * with a prefix. Unlike the other setters, it checks for a null key explicitly, and that check
     * returns before any StringTable access.
     */
    public static void setLabelId(View view, final String key)
    {
        // With a null view nothing else runs, not even the two StringTable reads below.
        if(view != null)
        {
            if(key != null)
            {
                // Keys carrying this prefix are looked up among the dynamic ids after the prefix is substituted
                String prefix = StringTable.get(5114);
                // Only the start of the key decides the branch. A key that contains the prefix
                // only further in goes to labelKeys unchanged.
                if(key.startsWith(prefix))
                {
                    // String.replace swaps every occurrence of the prefix, not only the leading
                    // one, so a key that repeats the prefix later is altered there too before the
                    // lookup. The replacement string is read from StringTable again on each call.
                    String mappedKey = key.replace(prefix, StringTable.get(5115));
                    // A prefixed key never falls back to labelKeys: if the rewritten key is not in
                    // dynamicKeys, the view keeps its current id.
                    if(dynamicKeys.containsKey(mappedKey)) {
                        view.setId(dynamicKeys.get(mappedKey));
                    }
                }
                else
                {
                    // Only keys without the prefix reach this lookup, and they are used exactly as
                    // passed in.
                    if(labelKeys.containsKey(key)) {
                        view.setId(labelKeys.get(key));
                    }
                }
            }
        }
    }

    /**
     * Reads popupKeys only. A key that belongs to another map, such as an error key, leaves the
     * view unchanged here.
     */
    public static void setPopupId(View view, final String key)
    {
        // As in the other string setters, the key test runs before the null check on the view;
        // both must pass for setId to be called.
        if(popupKeys.containsKey(key) && view != null)
            view.setId(popupKeys.get(key));
    }

    /**
     * Shares its numbering with setFieldId, so setTitleFieldId(caption, 4) and setFieldId(input,
     * 4) tag the caption and the input of the same field.
     */
    public static void setTitleFieldId(TextView textView, final int fieldId)
    {
        // Code 999 is absent here, so calling with it changes nothing even though setFieldId
        // accepts that code.
        if(titleFieldIds.containsKey(fieldId) && textView != null) {
            textView.setId(titleFieldIds.get(fieldId));
        }
    }

    /**
     * Maps a view code from viewIds to the view's id. Code 11 and codes above 43 are not
     * mapped.
     */
    public static void setViewId(View view, final int viewCode)
    {
        // Position in the static block does not matter: 28 resolves to its view even though it was
        // put after 9 and before 15, because the HashMap is searched by value of the key alone.
        if(viewIds.containsKey(viewCode) && view != null) {
            view.setId(viewIds.get(viewCode));
        }
    }
}
