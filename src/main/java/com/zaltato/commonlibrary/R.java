package com.zaltato.commonlibrary;

public final class R {
    public static final class string {
        public static final int app = 2131165216;
        public static final int place = 2131165217;
    }
    
    public static final class dimen {
		public static final int fontSizeSmall=2131296369;
		public static final int fontSizeMediumSmall=2131296368;
		public static final int fontSizeMedium=2131296366;
		public static final int fontSizeMediumLarge=2131296367;
		public static final int fontSizeLarge=2131296365;
		public static final int fontSizeXLarge=2131296370;
		public static final int fontSizeHuge=2131296364;
		public static final int d580=2131296345;
		public static final int d600=2131296348;

		public static final int d500=2131296337;
		public static final int d520=2131296339;
		public static final int d540=2131296341;
		public static final int d560=2131296343;

		
		public static final int d400=2131296322;
		public static final int d410=2131296323;
		public static final int d420=2131296325;
		public static final int d430=2131296326;
		public static final int d440=2131296328;
		public static final int d450=2131296329;
		public static final int d460=2131296331;
		public static final int d470=2131296332;
		public static final int d480=2131296334;
		public static final int d490=2131296335;

		
		public static final int d300=2131296306;
		public static final int d310=2131296307;
		public static final int d320=2131296309;
		public static final int d330=2131296310;
		public static final int d340=2131296312;
		public static final int d350=2131296313;
		public static final int d360=2131296315;
		public static final int d370=2131296316;
		public static final int d380=2131296318;
		public static final int d390=2131296319;

		public static final int d200=2131296291;
		public static final int d210=2131296292;
		public static final int d220=2131296294;
		public static final int d230=2131296295;
		public static final int d240=2131296297;
		public static final int d250=2131296298;
		public static final int d260=2131296300;
		public static final int d270=2131296301;
		public static final int d280=2131296303;
		public static final int d290=2131296304;

		
		public static final int d100=2131296265;
		public static final int d105=2131296266;
		public static final int d110=2131296267;
		public static final int d115=2131296268;
		public static final int d120=2131296270;
		public static final int d125=2131296271;
		public static final int d130=2131296272;
		public static final int d135=2131296273;
		public static final int d140=2131296275;
		public static final int d145=2131296276;
		public static final int d150=2131296277;
		public static final int d155=2131296278;
		public static final int d160=2131296280;
		public static final int d165=2131296281;
		public static final int d170=2131296282;
		public static final int d175=2131296283;
		public static final int d180=2131296285;
		public static final int d185=2131296286;
		public static final int d190=2131296287;
		public static final int d195=2131296288;
		
		
		public static final int d1=2131296263;
		public static final int d2=2131296289;
		public static final int d4=2131296320;
		public static final int d6=2131296346;
		public static final int d8=2131296355;
		public static final int d10=2131296264;
		public static final int d12=2131296269;
		public static final int d14=2131296274;
		public static final int d16=2131296279;
		public static final int d18=2131296284;
		public static final int d20=2131296290;
		public static final int d22=2131296293;
		public static final int d24=2131296296;
		public static final int d26=2131296299;
		public static final int d28=2131296302;
		public static final int d30=2131296305;
		public static final int d32=2131296308;
		public static final int d34=2131296311;
		public static final int d36=2131296314;
		public static final int d38=2131296317;
		public static final int d40=2131296321;
		public static final int d42=2131296324;
		public static final int d44=2131296327;
		public static final int d46=2131296330;
		public static final int d48=2131296333;
		public static final int d50=2131296336;
		public static final int d52=2131296338;
		public static final int d54=2131296340;
		public static final int d56=2131296342;
		public static final int d58=2131296344;
		public static final int d60=2131296347;
		public static final int d62=2131296349;
		public static final int d64=2131296350;
		public static final int d66=2131296351;
		public static final int d68=2131296352;
		public static final int d70=2131296353;
		public static final int d75=2131296354;
		public static final int d80=2131296356;
		public static final int d85=2131296357;
		public static final int d90=2131296358;
		public static final int d95=2131296359;
    }
}
