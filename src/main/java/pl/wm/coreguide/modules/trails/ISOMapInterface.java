/*
 * Nests an interface that supplies a list of trails and one trail id.
 */
package pl.wm.coreguide.modules.trails;

import java.util.List;

import pl.wm.database.trails;

public class ISOMapInterface {
	
	public interface ISourceInterfaceMP {
		
		public List<trails> trailList();
		
		public long idTrail();
		
	}
	
}
