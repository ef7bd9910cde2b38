/*
 * Defines the catalogue of designs as one top-level mutable list of Design entries, plus two
 * lookups that map a drawable resource id back to its entry or to its position in that list. The
 * list is built once, when the top-level property is initialised, and every entry pairs a drawable
 * with fixed width, height, imageScale and colors values. Both lookups scan the list from the
 * start on every call and compare the given id against each entry's image. Their results depend on
 * list order: the first matching entry wins, and positions change if entries are inserted, removed
 * or reordered. Neither lookup throws when the id is absent; both return null instead.
 */
package app.norrizo.parts

import app.norrizo.R

/**
 * The list is shared by both lookups below. The val only fixes the reference: because the type is
 * ArrayList, its contents can still be added to, removed or reordered through this property. Order
 * is significant because findDesignIndexById returns positions in this list. An entry inserted
 * near the top shifts the index of every later entry by one, so an index obtained earlier would
 * then name a different design. The leading entries omit proVersion and take whatever default
 * Design declares. The later entries pass SettingsKeys.PRO_VERSION explicitly. Only width, height,
 * imageScale and the colors flag vary between the others, and the numbers are repeated as given
 * per entry rather than derived here.
 */
val availableDesigns: ArrayList<Design> = arrayListOf(
    Design(
        image = R.drawable.cl_full,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_di,
        width = 0,
        height = 3,
        imageScale = 3.0f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_tri,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_triv,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_triv_un,
        width = 1,
        height = 0,
        imageScale = 0.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_tri_un,
        width = 0,
        height = 1,
        imageScale = 4.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_across_bl,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_across_br,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_across_tl,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_across_tr,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_big_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_li,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_c,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_big_c,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_ci,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_big_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_ri,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_hb_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_hb_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_hs_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_hs_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_vb_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_vb_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_vs_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_cross_vs_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_tri_up,
        width = 5,
        height = 0,
        imageScale = 0.22222222f,
        colors = true
    ),
    Design(
        image = R.drawable.r_ag,
        width = 0,
        height = 2,
        imageScale = 6.8965516f,
        colors = true
    ),
    Design(
        image = R.drawable.r_4,
        width = 0,
        height = 2,
        imageScale = 6.0f,
        colors = true
    ),
    Design(
        image = R.drawable.r_5,
        width = 0,
        height = 3,
        imageScale = 7.5f,
        colors = true
    ),
    Design(
        image = R.drawable.r_7,
        width = 0,
        height = 5,
        imageScale = 10.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_wide_l,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_wide_r,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_wide_t,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_wide_b,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_t_l,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_t_r,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_thalf_l,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_thalf_r,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_rhombus,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_half,
        width = 120,
        height = 0,
        imageScale = 0.75f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_square,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_circle,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_star_5,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_star_7,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_star_ag,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.f_cat,
        width = 120,
        height = 80,
        imageScale = 0.95f,
        colors = true
    ),
    Design(
        image = R.drawable.f_yin_yang,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.f_heart,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_au,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_ca,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_ch,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_ch_i,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_cx_stars,
        width = 120,
        height = 80,
        imageScale = 0.8f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_cx_manta,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_cx_icon,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_aq,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_eu,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.h_mongol_empire,
        width = 120,
        height = 80,
        imageScale = 1.2857143f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_fm,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.s_note1,
        width = 120,
        height = 80,
        imageScale = 0.75f,
        colors = true
    ),
    Design(
        image = R.drawable.s_note2,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.s_dna,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_br,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_gb,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_in,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_mx,
        width = 120,
        height = 80,
        imageScale = 1.1036036f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_nz,
        width = 120,
        height = 80,
        imageScale = 1.5f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_ph,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_sa_sword,
        width = 120,
        height = 80,
        imageScale = 8.868421f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_ai,
        width = 120,
        height = 80,
        imageScale = 0.7975f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_sl,
        width = 120,
        height = 80,
        imageScale = 0.785f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_sk,
        width = 120,
        height = 80,
        imageScale = 0.80877745f,
        colors = false
    ),
    Design(
        image = R.drawable.countries_tr,
        width = 120,
        height = 80,
        imageScale = 1.3485f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_ao,
        width = 120,
        height = 80,
        imageScale = 0.79375f,
        colors = true
    ),
    Design(
        image = R.drawable.countries_us,
        width = 120,
        height = 80,
        imageScale = 1.2571429f,
        colors = false
    ),
    Design(
        image = R.drawable.cl_r_12_a,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_waves,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        image = R.drawable.cl_wave,
        width = 0,
        height = 5,
        imageScale = 9.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_skull,
        width = 120,
        height = 80,
        imageScale = 0.85f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_radioactive,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_moon,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_leaves,
        width = 120,
        height = 80,
        imageScale = 1.2250613f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_missile,
        width = 120,
        height = 80,
        imageScale = 0.75f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_cross_swords,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_hammer,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_sickle,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.f_sw,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_4_bt,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_4_tb,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_5_bt,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_5_tb,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_7_bt,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_7_tb,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_7_a,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.r_7_b,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_x,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_x_i,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xb,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xt,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xb_il,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xb_ir,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xt_il,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_xt_ir,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_finish_100,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_finish_200,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_sl,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_bl,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_sr,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_teeth_br,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_sl,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_l,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_bl,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_sr,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_r,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.cl_zigzag_br,
        width = 0,
        height = 0,
        imageScale = 1.5f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_ant_eater,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_antelope,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_bandicoot,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_bear,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_buffalo,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_bull,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_camel,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_cat,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_deer,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_deer2,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_deer3,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_dog,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_elephant,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_fox,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_gazelle,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_giraffe,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_horse,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_horse2,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.a_kangaroo,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.af_seahorse,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
    Design(
        proVersion = SettingsKeys.PRO_VERSION,
        image = R.drawable.af_shark,
        width = 120,
        height = 80,
        imageScale = 1.0f,
        colors = true
    ),
)

/**
 * Resolves a drawable resource id to the catalogue entry whose image equals it, or returns null
 * when no entry has that id. The match is on the image field alone, so entries with identical
 * width, height and scale are still told apart by their drawable. The search is linear in the list
 * size and is repeated on every call; nothing is cached. If two entries ever shared the same image
 * id, only the earlier one in the list would be returned.
 */
fun findDesignById(resource: Int): Design? {
    // find walks the list in order and stops at the first element for which the predicate holds,
    // returning that element. If the walk reaches the end without a match, it returns null. For
    // example, passing R.drawable.cl_full stops at the very first element and returns it, while an
    // id that belongs to no entry makes the walk visit every element and then yields null.
    return availableDesigns.find { resource == it.image }
}

/**
 * Returns the position of the first entry whose image equals the given resource id, or null when
 * there is none. The position is only meaningful for the current contents and order of
 * availableDesigns. It is not a stable identifier, because any insertion or removal before that
 * entry changes it. To hold onto a design across changes to the list, the resource id itself,
 * resolved again through this function or findDesignById, is the value that stays the same.
 */
fun findDesignIndexById(resource: Int): Int? {
    // indexOfFirst scans from index 0 and returns the index of the first element that satisfies
    // the predicate. If no element matches, it returns -1. As with findDesignById, only the
    // earliest match can be reported.
    val index = availableDesigns.indexOfFirst { resource == it.image }
    // Turns the -1 "not found" sentinel into null, so callers handle absence with Kotlin's null
    // checks instead of comparing against -1. Without this step, a -1 used directly to index the
    // list would throw. Traced example: R.drawable.cl_full is the first entry, so it gives 0.
    // R.drawable.cl_tri is the third entry, so it gives 2. An id found in no entry makes
    // indexOfFirst return -1, which is returned here as null. A real match always gives a value
    // from 0 up to the list size minus one.
    return if (index == -1) null else index
}
