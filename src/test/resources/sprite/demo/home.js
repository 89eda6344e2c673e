var launchType = null;
App.on("launch", function (e) {
	launchType = e.type;
	Window.open({url: "page.uixml"});
});
