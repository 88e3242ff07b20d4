package com.obnolio.im;

public final class R {
	public static final class layout {
		public static final int activity_main=0x7f040026;
		public static final int message_item=0x7f04028f;
	}
	
	public static final class mipmap {
		public static final int ic_launcher=0x7f030000;
	}
	
    public static final class id {
        public static final int ll=0x7f110113;
        public static final int tv_user1=0x7f110114;
        public static final int tv_user2=0x7f110115;
        public static final int ed1=0x7f110116;
        public static final int send=0x7f110117;
		public static final int listView = 0x7f110119;
		public static final int tvServer=0x7f110118;
		 public static final int tvTitle1=0x7f1108e5;
		 public static final int tvTitle2=0x7f1108e6;
		
    }

}
