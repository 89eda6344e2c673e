package com.zenvinex.UrovoBluetoothComponent;

import com.zenvinex.UrovoBluetoothComponent.stub.Component;

public class ComponentFactory {
	public Component createComponent(String id)
	{
		// Throws on a null id. Unknown ids return null.
		if(id.equals("UrovoBluetoothComponent"))
			return new UrovoBluetoothComponent();
		return null;
	}
}
