cc.log("game bundle 101");
